package se.valreria;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-ins, launches the app from its launcher under
 * Robolectric, prints the texts the screen shows and saves it as target/screen.png. It walks no job.
 * Not a test: run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @BeforeClass
    public static void standIns() throws Exception {
        Host.startStandIns();
    }

    @Test
    public void start() throws Exception {
        Main main = Host.launch();
        Host.settle(3000);
        // The WebView host's part: the ad pages loaded so far report finished, so the ads show.
        Host.finishPages(main.getWindow().getDecorView());
        Host.settle(1000);
        System.out.println("---- screen ----");
        System.out.print(Host.screenText(main));
        File png = new File("target/screen.png");
        Host.savePng(main, png);
        System.out.println("---- saved " + png.getAbsolutePath() + " ----");
    }
}
