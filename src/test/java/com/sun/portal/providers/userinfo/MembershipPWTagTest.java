/*
 * Tests MembershipPWTag as a page would drive it. Each test builds a tag for one user from a mock
 * request whose iPlanetDirectoryPro cookie carries that user's name. It then sets the original,
 * new and confirm password values and judges the result by whether SSOTokenManager will sign the
 * user in with the old or the new password. Refusals reach the test as TagException subclasses.
 * Bob's password is left as bobpass after every test, because the tests that follow rely on it.
 */
package com.sun.portal.providers.userinfo;

import static org.junit.Assert.*;

import java.security.Principal;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.providers.context.ProviderContext;
import com.sun.portal.providers.userinfo.tag.TagException;
import com.sun.portal.providers.userinfo.tag.TagWrapperException;
import com.sun.portal.providers.userinfo.tag.UnhandledTagException;

public class MembershipPWTagTest {

    @BeforeClass
    public static void adminSettings() {
        // Set once for the class, before any tag is built.
        System.setProperty("com.iplanet.am.admin.password", "adminpass");
    }

    private static MembershipPWTag tagFor(String user) throws TagException {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("iPlanetDirectoryPro", user));
        MembershipPWTag tag = new MembershipPWTag();
        tag.init("password", new ProviderContext(), request);
        return tag;
    }

    /**
     * Sets the three values of one round. The round test below shows the tag checks and applies a
     * change only when the third value of a round arrives.
     */
    private static void change(MembershipPWTag tag, String original, String password, String confirm)
        throws TagException {
        tag.set("membershipOriginalPassword", original);
        tag.set("membershipNewPassword", password);
        tag.set("membershipConfirmPassword", confirm);
    }

    /**
     * True when a token can be created for this name and password, and false on SSOException. No
     * other exception is caught.
     */
    private static boolean signsIn(final String user, String password) {
        try {
            SSOTokenManager.getInstance().createSSOToken(new Principal() {
                public String getName() {
                    return user;
                }
            }, password);
            return true;
        } catch (SSOException e) {
            return false;
        }
    }

    /**
     * Each call uses a fresh tag for bob. The result is the class of the refusal thrown, or null
     * when the change was accepted.
     */
    private static Class refusal(String original, String password, String confirm) {
        try {
            change(tagFor("bob"), original, password, confirm);
            return null;
        } catch (TagException e) {
            return e.getClass();
        }
    }

    @Test
    public void aValidChangeReplacesThePassword() throws Exception {
        change(tagFor("alice"), "alicepass", "alice-new", "alice-new");
        assertFalse(signsIn("alice", "alicepass"));
        assertTrue(signsIn("alice", "alice-new"));
    }

    @Test
    public void refusalsComeInTheCodesOrder() throws Exception {
        // "short" fails the length check even though the original is wrong and the confirmation
        // differs, so length is checked first.
        assertEquals(PasswordTooShortException.class, refusal("wrong", "short", "other"));
        assertEquals(OriginalPasswordDidntMatchException.class, refusal("wrong", "longenough", "other"));
        // With the right original and a long enough password, only the mismatch with "other" is
        // left to refuse.
        assertEquals(PasswordsDontMatchException.class, refusal("bobpass", "longenough", "other"));
        // Empty new and confirm values get the base PasswordException rather than one of its
        // subclasses.
        assertEquals(PasswordException.class, refusal("bobpass", "", ""));
        // None of the refusals above changed bob's password.
        assertTrue(signsIn("bob", "bobpass"));
    }

    @Test
    public void theMinimumComesFromTheOrganisationsTemplate() throws Exception {
        try {
            // "12345" is five characters, one short of the minimum of 6 asserted below.
            change(tagFor("bob"), "bobpass", "12345", "12345");
            fail();
        } catch (PasswordTooShortException e) {
            assertEquals(6, e.getMinLength());
        }
    }

    @Test
    public void aRoundStartsAgainAfterARefusal() throws Exception {
        MembershipPWTag tag = tagFor("bob");
        try {
            change(tag, "bobpass", "longenough", "other");
            fail();
        } catch (PasswordsDontMatchException e) {
        }
        // A refusal ends the round, so these two values alone start a new round and change nothing
        // yet.
        tag.set("membershipNewPassword", "changed!");
        tag.set("membershipConfirmPassword", "changed!");
        assertTrue(signsIn("bob", "bobpass"));
        tag.set("membershipOriginalPassword", "bobpass");
        assertTrue(signsIn("bob", "changed!"));
        // Puts bobpass back, because the other tests sign bob in with it.
        change(tag, "changed!", "bobpass", "bobpass");
    }

    @Test
    public void anUnknownTagOrUserIsRefused() throws Exception {
        try {
            tagFor("bob").set("membershipNickname", "x");
            fail();
        } catch (UnhandledTagException e) {
        }
        try {
            // "nobody" has no session, so init itself fails with the SSOException as the cause.
            tagFor("nobody");
            fail();
        } catch (TagWrapperException e) {
            assertTrue(e.getCause() instanceof SSOException);
        }
    }
}
