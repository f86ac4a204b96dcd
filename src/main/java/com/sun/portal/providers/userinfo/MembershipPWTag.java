/*
 * Changes a user's password from three tag values: original, new and confirm. `init` must run
 * first; it prepares the `AttributeTag` used for writing and the requesting user's SSO token.
 * Calls to `set` may arrive in any order. Once all three are present it checks them in order: both
 * new and confirm empty, then minimum length (read from the organization's membership template
 * through a shared admin connection), then the original password, then new against confirm. Only
 * then does it write the password attribute.
 */
package com.sun.portal.providers.userinfo;

import com.iplanet.am.sdk.AMException;
import com.iplanet.am.sdk.AMOrganization;
import com.iplanet.am.sdk.AMStoreConnection;
import com.iplanet.am.sdk.AMTemplate;
import com.iplanet.am.sdk.AMUser;
import com.iplanet.am.util.AdminUtils;
import com.iplanet.sso.SSOException;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.portal.providers.context.ProviderContext;
import com.sun.portal.providers.userinfo.tag.AttributeTag;
import com.sun.portal.providers.userinfo.tag.TagException;
import com.sun.portal.providers.userinfo.tag.TagWrapperException;
import com.sun.portal.providers.userinfo.tag.UnhandledTagException;
import com.sun.portal.providers.userinfo.tag.WriteTag;

import java.security.Principal;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>MembershipPWTag.java</code>
 * Class for password tag.
 */
public class MembershipPWTag implements WriteTag {
    /**
     * Attribute written with the new password once every check passes.
     */
    private static String PASSWORD_ATTR_KEY = "userpassword";
    /**
     * Service and attribute naming the organization's minimum password length.
     */
    private static String AUTH_MEMBERSHIP_SERVICENAME = "iPlanetAMAuthMembershipService";
    private static String PASSWORD_LENGTH_ATTR_KEY
            = "iplanet-am-auth-membership-min-password-length";
    /**
     * Shared by every instance, created on first use from the admin credentials and reused
     * while the admin's token stays valid.
     */
    private static AMStoreConnection adminConnection = null;
    /**
     * Token behind `adminConnection`; `getAdminConnection` checks it for validity and replaces
     * both under the class lock.
     */
    private static SSOToken adminToken = null;

    /**
     * class attributes
     */
    private String          originalPassword    = null;
    private String          confirmPassword     = null;
    private String          newPassword         = null;
    /**
     * These flags record which of the three values arrived since the last reset; `reset` clears
     * only the flags, not the stored values.
     */
    private boolean         confirmSet          = false;
    private boolean         newSet              = false;
    private boolean         origSet             = false;
    private SSOToken        token               = null;
    private SSOTokenManager tokenManager        = null;
    /**
     * Created by `init` and used for the final write of the password attribute.
     */
    AttributeTag            attributeTag        = null;

    public MembershipPWTag() {
    }

    /**
     * Initializes the <code>AttributeTag</code> object.
     * @param label name of the attribute.
     * @param providerContext providercontext.
     * @param request          the http servlet request.
     * @throws TagException when an error occurs.
     */
    public void init(String label, ProviderContext providerContext,
                HttpServletRequest request)
                    throws TagException {
        
        attributeTag = new AttributeTag();
        attributeTag.init(label, providerContext, request);
         
        try {
            // A failure to obtain the manager or the user's token ends `init` with an exception.
            // The token is the requesting user's session and later supplies the user lookup and
            // principal.
            tokenManager = SSOTokenManager.getInstance();

            if (tokenManager == null) {
                throw new TagException(
                        "MembershipPWTag.init(): Failed to getSSOTokenmanager.");
            } 
            token = tokenManager.createSSOToken(request);
            
        } catch (SSOException ssoe) {
            throw new TagWrapperException("MembershipPWTag.init():", ssoe);
        }
    }

    private void reset() {
        newSet = false;
        origSet = false;
        confirmSet = false;
    }

    private boolean initialized() {
        return (newSet && origSet && confirmSet);
    }

    /**
     * @param tag        password tag names members of this class.
     * @param tagValue  atrribute tag value.
     * @throws TagException if there is an error.
     */
    public void set(String tag, String tagValue)
            throws TagException {
        // Tag names must match exactly. An unknown name throws `UnhandledTagException` before the
        // completeness check, and setting the same tag twice just overwrites it.
        if (tag.equals("membershipOriginalPassword")) {
            originalPassword = tagValue;
            origSet = true;
        } else if (tag.equals("membershipConfirmPassword")) {
            confirmPassword = tagValue;
            confirmSet = true;
        } else if (tag.equals("membershipNewPassword")) {
            newPassword = tagValue;
            newSet = true;
        } else {
            throw new UnhandledTagException("unhandled set tag=" + tag);
        }
        if (initialized()) {
            // Flags are cleared before validation, so after any failure all three values must be
            // set again to retry.
            reset();

            // Missing values are treated as empty strings.
            if (newPassword == null) {
                newPassword = "";
            }
            if (confirmPassword == null) {
                confirmPassword = "";
            }
            if (originalPassword == null) {
                originalPassword = "";
            }

            // Only both-empty is rejected here; an empty new password with a non-empty confirm
            // goes on to the length and match checks.
            if ((newPassword.length() == 0)
                    && (confirmPassword.length() == 0)) {
                throw new PasswordException("password not set");
            } else {
                int passwordLength = 0;

                try {
                    // The user is located with the user's own token, while the organization's
                    // template is read through the admin connection.
                    AMStoreConnection service =
                            new AMStoreConnection(token);
                    AMUser amUser = null;
                    amUser = service.getUser(token.getPrincipal().getName());
                    String orgDN = amUser.getOrganizationDN();

                    AMOrganization organization = getAdminConnection(tokenManager).getOrganization(orgDN);
                    if (organization == null) {
                        throw new TagException(
                                "MembershipPWTag.init(): Reading passwordLength, failed to getOrganization.");
                    }
                    AMTemplate membership = organization.getTemplate(
                    AUTH_MEMBERSHIP_SERVICENAME,
                    302);
                    if (membership == null) {
                        throw new TagException(
                            "MembershipPWTag.init(): Reading passwordLength, failed to getTemplate.");
                    }
                    Set passwordSet =
                        membership.getAttribute(PASSWORD_LENGTH_ATTR_KEY);
                    // Only the first value of the minimum-length attribute is used; a missing or
                    // non-numeric value surfaces as TagWrapperException.
                    String passwordStr =
                        (String)passwordSet.iterator().next();
                    passwordLength = Integer.parseInt(passwordStr);

                } catch (SSOException ssoe) {
                    throw new TagWrapperException("MembershipPWTag.init():", ssoe);
                } catch (AMException amExp) {
                    throw new TagWrapperException("MembershipPWTag.init():", amExp);
                } catch (NumberFormatException nfe) {
                    throw new TagWrapperException("MembershipPWTag.init():", nfe);
                } catch (NoSuchElementException nse) {
                    throw new TagWrapperException("MembershipPWTag.init():", nse);
                }

                // For example, a minimum of 8 and a new password "abc123" (6 characters) throws
                // `PasswordTooShortException` carrying 8.
                if (newPassword.length() < passwordLength) {
                    throw new PasswordTooShortException(
                            "password too short", passwordLength);
                }

                try {
                    // Creating a token from the principal and the original password verifies it;
                    // any SSOException is treated as a wrong original password. That token is
                    // then destroyed.
                    tokenManager.destroyToken(tokenManager.createSSOToken(token.getPrincipal(),
                            originalPassword));
                } catch (SSOException e){
                    throw new OriginalPasswordDidntMatchException(
                        "original password was incorrect");
                }

                // Mismatch is checked only after the original password has been verified.
                if (!newPassword.equals(confirmPassword)) {
                    throw new PasswordsDontMatchException(
                            "confirm and new passwords did not match");
                }

                attributeTag.set(PASSWORD_ATTR_KEY, newPassword); 

            }
        }
    }
    /**
     * Synchronized and static, so all tags share one admin connection. It is rebuilt when none
     * exists yet or when the admin token is no longer valid, logging in with the admin DN as
     * principal; a login failure is wrapped in `TagWrapperException`.
     */
    private static synchronized AMStoreConnection getAdminConnection(SSOTokenManager tokenManager)
            throws TagWrapperException {
        if (adminConnection == null || !tokenManager.isValidToken(adminToken)) {
            try {
                adminToken = tokenManager.createSSOToken(
                        new Principal() {
                            public String getName() {
                                return AdminUtils.getAdminDN();
                            }
                        },
                        new String(AdminUtils.getAdminPassword()));
                adminConnection = new AMStoreConnection(adminToken);
            } catch (SSOException e) {
                throw new TagWrapperException("MembershipPWTag.getAdminConnection():", e);
            }
        }
        return adminConnection;
    }
}
