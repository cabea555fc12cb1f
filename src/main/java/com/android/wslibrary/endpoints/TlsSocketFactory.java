/*
 * Delegates to the factory of a default-initialised TLS context and limits every SSLSocket it
 * creates to TLSv1.1 and TLSv1.2. Each createSocket overload passes its arguments to the delegate
 * and runs the result through enableTls, while the cipher-suite queries go straight to the
 * delegate. VolleyHelper and WpHttpClient install it on their HTTPS connections.
 */
package com.android.wslibrary.endpoints;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls(Socket socket) {
        // Null and non-SSL sockets are returned unchanged; setEnabledProtocols throws
        // IllegalArgumentException if the platform does not support a listed protocol.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(
                    new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket, such as a proxy tunnel.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress clientHost, int clientPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, clientHost, clientPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress clientAddress, int clientPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, clientAddress, clientPort));
    }
}
