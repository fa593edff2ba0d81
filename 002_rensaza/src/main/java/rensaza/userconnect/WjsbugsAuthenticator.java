/*
 * Gives the stored proxy user name and password when a proxy asks for a login. Any other kind of
 * request, missing settings, or a blank user name gets null, so no login is offered.
 */
package rensaza.userconnect;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.apache.commons.lang3.StringUtils;

/**
 * Answers proxy login requests of the web service client with the stored proxy login.
 */
public class WjsbugsAuthenticator extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        ProxySettings settings = RegistryPreferencesGetter.getProxySettings();
        if (settings == null || StringUtils.isBlank(settings.getProxyUser())) {
            return null;
        }
        // A missing password is sent as an empty one, so a user name alone still answers.
        String pwd = settings.getProxyPassword() == null ? "" : settings.getProxyPassword();
        return new PasswordAuthentication(settings.getProxyUser(), pwd.toCharArray());
    }
}
