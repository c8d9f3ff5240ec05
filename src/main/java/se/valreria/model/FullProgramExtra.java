package se.valreria.model;

/**
 * FullProgram subclass with no state of its own. Its only constructor is protected and gives it the
 * empty values of FullProgram's sentinels (no channel, id -1).
 */
public class FullProgramExtra extends FullProgram {

    protected FullProgramExtra() {
        super(null, -1, null, null, 0, 0, null,
            null, null, -1, -1, -1, -1, 0.0f);
    }
}
