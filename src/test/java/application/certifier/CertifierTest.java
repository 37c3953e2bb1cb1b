/*
 * Runs Certifier's main on full.xml and on changed copies of it, then checks the captured log for
 * the verdict and the reason. One valid descriptor is certified, and three faults are each
 * refused: a file name that differs from the identifier, a type forbidden by the encoding, and a
 * schema error. The -u option rewrites the file in place, and a descriptor can be read by URL
 * through an HTTP proxy. The log keeps growing for the whole test, so messages from several calls
 * add up, and the assertions count them.
 */
package application.certifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import application.ProgramTest;

public class CertifierTest extends ProgramTest {

    /**
     * Exact log text of each verdict; the tests search for these and count them.
     */
    private static final String VALID = "Ce document est certifié valide.";
    private static final String REFUSED = "Ce document n'est pas certifié !";

    /** full.xml, changed, under its own name in a folder of its own. */
    private String changed(String dir, String from, String to) throws Exception {
        // Reads the copy that data() made. replaceFirst treats from as a regular expression and
        // changes only its first match.
        String text = new String(Files.readAllBytes(Paths.get(data("full.xml"))), StandardCharsets.UTF_8);
        // Each copy gets a folder of its own so it keeps the name full.xml, which agrees with the
        // identifier FULL. newFolder fails if the folder already exists, so each dir is used once
        // per test.
        String path = folder.newFolder(dir).getPath() + "/full.xml";
        Files.write(Paths.get(path), text.replaceFirst(from, to).getBytes(StandardCharsets.UTF_8));
        return path;
    }

    @Test
    public void certifiesACompleteDescriptor() throws Exception {
        Certifier.main(new String[] {data("full.xml")});
        assertTrue(log(), log().contains(VALID));
    }

    @Test
    public void refusesWithTheReason() throws Exception {
        // Same content under another name, which trips the check that the identifier must match
        // the file name.
        Files.copy(Paths.get(data("full.xml")), Paths.get(path("other.xml")));
        Certifier.main(new String[] {path("other.xml")});
        assertTrue(log(), log().contains("L'identifiant du jeu de données FULL diffère du nom du fichier other."));

        Certifier.main(new String[] {changed("binary", "<ENCODING_TYPE>ASCII", "<ENCODING_TYPE>BINARY")});
        assertTrue(log(), log().contains("Le paramètre 0 est de type ISO_TIME, interdit dans un codage BINARY."));

        // Removing PARAMETER_TYPE leaves an element incomplete, so the refusal comes from the
        // schema validator's own message.
        Certifier.main(new String[] {changed("cut", "<PARAMETER_TYPE>DATA</PARAMETER_TYPE>", "")});
        assertTrue(log(), log().contains("The content of element 'PARAMETER_CHARACTERISATION' is not complete"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // refusals: one for each of the three calls.
        assertEquals(3, log().split(REFUSED, -1).length - 1);
    }

    @Test
    public void upgradesANoStrictDescriptor() throws Exception {
        String xml = data("full.xml");
        // -u writes its result back into the same file, so reading xml afterwards shows the
        // upgraded schema location.
        Certifier.main(new String[] {"-u", xml});
        String text = new String(Files.readAllBytes(Paths.get(xml)), StandardCharsets.UTF_8);
        assertTrue(text.contains("xsi:noNamespaceSchemaLocation=\"CDPP_METADATA_V2.0.xsd\""));

        Certifier.main(new String[] {xml});
        // The valid message appears twice, so the -u run also logs it, once before the plain run.
        assertEquals(2, log().split(VALID, -1).length - 1);
    }

    @Test
    public void readsADescriptorThroughAProxy() throws Exception {
        byte[] descriptor = Files.readAllBytes(Paths.get(data("full.xml")));
        StringBuilder requests = new StringBuilder();
        // a proxy on this machine's loopback that answers every request with the descriptor
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the request target and the Proxy-Authorization header of each request, then
        // answers with full.xml. Port 0 lets the system pick a free port.
        proxy.createContext("/", exchange -> {
            requests.append(exchange.getRequestURI()).append(' ')
                    .append(exchange.getRequestHeaders().getFirst("Proxy-Authorization")).append('\n');
            exchange.sendResponseHeaders(200, descriptor.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(descriptor);
            }
        });
        proxy.start();
        try {
            // The -p value gives the credentials and the proxy's host and port. Port 9 in the URL
            // is never contacted, because the request goes to the proxy, which receives the full
            // URL as its request target.
            Certifier.main(new String[] {"-p", "user:secret@127.0.0.1:" + proxy.getAddress().getPort(),
                    "http://127.0.0.1:9/data/full.xml"});
        } finally {
            // Stopped in finally so the server is released even when main throws.
            proxy.stop(0);
        }
        assertTrue(log(), log().contains(VALID));
        // Only the first request is checked: the absolute URL, then the Basic token built from the
        // -p credentials.
        assertTrue(requests.toString(), requests.toString().startsWith("http://127.0.0.1:9/data/full.xml Basic dXNlcjpzZWNyZXQ=\n"));
    }
}
