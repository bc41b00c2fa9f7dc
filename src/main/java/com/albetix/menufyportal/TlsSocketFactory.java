/*
 * SSLSocketFactory wrapper that creates every socket through a default TLS context, then limits
 * any SSL socket it produces to TLS 1.1 and 1.2. Each createSocket overload delegates to the
 * wrapped factory with the same arguments and passes the result through enableTls, while cipher
 * suite queries pass straight through unchanged.
 */
package com.albetix.menufyportal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; every socket and cipher suite query goes through it.
     */
    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the platform's default key managers, trust managers and random
        // source, as standard JSSE behaviour defines.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(host, port, localAddress, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls(socket);
    }

    @Override
    public Socket createSocket() throws IOException {
        // An unconnected socket; the protocols enabled here take effect when it later connects and
        // handshakes.
        Socket socket = delegate.createSocket();
        return enableTls(socket);
    }

    private Socket enableTls(Socket socket) {
        // Null and non-SSL sockets are returned unchanged. setEnabledProtocols replaces the
        // enabled list, so only these two versions remain, and it throws IllegalArgumentException
        // if the platform supports neither.
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
