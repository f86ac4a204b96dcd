/*
 * Example, not part of the product: does the user-info channel's part for the membership
 * password tag. A request signed in as the user (the sign-in stand-in's cookie), init, then the
 * three values through set; it prints the outcome and which passwords then sign in.
 *
 *   PasswordChangeExample user original new confirm [tag]
 *
 * The admin's password comes from the setting com.iplanet.am.admin.password (adminpass in the
 * stand-in's identity.properties); a fifth argument sets that tag name instead of the original.
 */
package examples;

import java.security.Principal;

import javax.servlet.http.Cookie;

import org.springframework.mock.web.MockHttpServletRequest;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.providers.context.ProviderContext;
import com.sun.portal.providers.userinfo.MembershipPWTag;
import com.sun.portal.providers.userinfo.tag.TagException;

public class PasswordChangeExample {

    public static void main(final String[] args) throws Exception {
        if (System.getProperty("com.iplanet.am.admin.password") == null)
            System.setProperty("com.iplanet.am.admin.password", "adminpass");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("iPlanetDirectoryPro", args[0]));
        MembershipPWTag tag = new MembershipPWTag();
        try {
            tag.init("password", new ProviderContext(), request);
            tag.set(args.length > 4 ? args[4] : "membershipOriginalPassword", args[1]);
            tag.set("membershipNewPassword", args[2]);
            tag.set("membershipConfirmPassword", args[3]);
            System.out.println("changed");
        } catch (TagException e) {
            System.out.println(e.getClass().getName() + ": " + e.getMessage());
        }
        Principal user = new Principal() {
            public String getName() {
                return args[0];
            }
        };
        for (int i = 1; i <= 2; i++) {
            try {
                SSOTokenManager.getInstance().createSSOToken(user, args[i]);
                System.out.println(args[i] + " signs in");
            } catch (SSOException e) {
                System.out.println(args[i] + " does not sign in");
            }
        }
    }
}
