package common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Proxy HTTP utilise pour lire les metadonnees et les donnees donnees par URL.<br>
 * L'authentification est une authentification Basic : soit un utilisateur et son mot de passe,
 * soit le jeton deja encode (base64 de "utilisateur:mot de passe").
 */
public class CDPPProxy {

	private final Proxy proxy;

	/** valeur de l'en-tete Proxy-Authorization, null sans authentification */
	private final String authorization;

	/** connexions ouvertes par ce proxy, fermees par disconnect() */
	private final List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();

	public CDPPProxy(String host, String port) {
		this(host, port, (String) null);
	}

	public CDPPProxy(String host, String port, String auth) {
		proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, Integer.parseInt(port)));
		authorization = (auth == null) ? null : "Basic " + auth;
	}

	public CDPPProxy(String host, String port, String user, String password) {
		this(host, port, Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Ouvre une connexion vers l'URL a travers le proxy ; l'appelant lit son flux.
	 */
	public HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
		if (authorization != null) {
			connection.setRequestProperty("Proxy-Authorization", authorization);
		}
		synchronized (connections) {
			connections.add(connection);
		}
		return connection;
	}

	/**
	 * Ferme toutes les connexions ouvertes par ce proxy.
	 */
	public void disconnect() {
		synchronized (connections) {
			for (HttpURLConnection connection : connections) {
				connection.disconnect();
			}
			connections.clear();
		}
	}
}
