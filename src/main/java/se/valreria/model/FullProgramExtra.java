package se.valreria.model;

/**
 * FullProgram subclass with no state of its own. Its only constructor is protected.
 */
public class FullProgramExtra extends FullProgram {

    protected FullProgramExtra() {
        super(null, null);
    }
}
