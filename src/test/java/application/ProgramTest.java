package application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the programs the way a user does, on copies of the test data in a temporary folder, and
 * keeps what they print and log.
 */
public abstract class ProgramTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StringWriter log = new StringWriter();
    private WriterAppender appender;

    @Before
    public final void captureLog() {
        appender = new WriterAppender(new PatternLayout("%m%n"), log);
        Logger.getRootLogger().addAppender(appender);
        Logger.getLogger("api_cdpp").addAppender(appender);
    }

    @After
    public final void releaseLog() {
        Logger.getRootLogger().removeAppender(appender);
        Logger.getLogger("api_cdpp").removeAppender(appender);
    }

    /** Copies a test data file into the folder and gives its path. */
    protected String data(String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (InputStream in = ProgramTest.class.getResourceAsStream("/data/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** A path in the folder. */
    protected String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    /** What the logs received so far. */
    protected String log() {
        return log.toString();
    }

    protected interface Program {
        void run() throws Exception;
    }

    /** What the program prints on the standard output. */
    protected static String stdout(Program program) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            program.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** The records of a data set, as CDPPDisplay -q prints them. */
    protected static String display(String xml, String data) throws Exception {
        return stdout(() -> application.output.CDPPDisplay.main(new String[] {"-q", xml, data}));
    }
}
