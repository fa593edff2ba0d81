/*
 * Holds the proxy host, port, user name and password as plain strings with getters and setters.
 * Nothing is checked or parsed, so any value may be null, and the port stays text.
 */
package rensaza.userconnect;

/**
 * Proxy server used for the web services: host, port and an optional login.
 */
public class ProxySettings {

    private String proxyHost;
    private String proxyPort;
    private String proxyUser;
    private String proxyPassword;

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }
}
