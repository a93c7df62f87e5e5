/*
 * Apache SSLSocketFactory whose sockets come from a TLS context that checks server certificates
 * against the platform's default trust store. The constructor wraps the default X509 trust manager
 * in one that first checks the leaf certificate's validity dates and then delegates, and it
 * installs that manager in sslContext. Both createSocket overrides then take their sockets from
 * that context.
 */
package ru.ralvovel.internetigra;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super(truststore) returns and before the constructor body, so
     * sslContext already exists when init is called below.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // system trust store used to verify the server chain
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The first manager returned is taken as the X509 manager that receives the delegated
        // server checks.
        final X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];

        X509TrustManager trustManager = new X509TrustManager() {

            public void checkClientTrusted(X509Certificate[] chain,String authType) throws CertificateException {
            }

            // Any failure, whether a leaf that is expired or not yet valid or a chain the default
            // manager rejects, is rethrown as one CertificateException with a fixed message, so
            // the handshake fails without the original cause attached.
            public void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException {
                try {
                    chain[0].checkValidity();
                    defaultTrustManager.checkServerTrusted(chain, authType);
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };

        // No key managers are given, so the client presents no certificate, and the null random
        // source selects the default SecureRandom.
        sslContext.init(null, new TrustManager[] { trustManager }, null);
    }

    /**
     * Both overrides route socket creation through sslContext; removing either would let that path
     * use the superclass factory instead. The layered socket (through a proxy) has its host name
     * checked here, as the superclass checks it on the plain path.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
