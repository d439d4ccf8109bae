// Stands in for the vide.me sign-in service (its account authenticator): a Robolectric shadow of
// AccountManager whose getAuthTokenByFeatures answers the way the authenticator would.
package vide.me.standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.TimeUnit;

@Implements(AccountManager.class)
public class ShadowSignIn extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
            String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        Account[] accounts = getAccountsByType(accountType);
        final Bundle result = new Bundle();
        if (accounts.length > 0) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accounts[0].type);
            if (getPassword(accounts[0]) != null) {
                // The token comes from peekAuthToken and only while the account has a password;
                // AccountManager itself asks the account's authenticator for a token.
                result.putString(AccountManager.KEY_AUTHTOKEN, peekAuthToken(accounts[0], authTokenType));
            }
        }
        final boolean noAccount = accounts.length == 0;
        final AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() throws AuthenticatorException {
                if (noAccount) throw new AuthenticatorException("no account of type " + accountType);
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) throws AuthenticatorException {
                return getResult();
            }
        };
        if (callback != null) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(future));
        }
        return future;
    }
}
