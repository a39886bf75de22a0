/*
 * Static wrappers for account registration, password reset, login and client-credential token
 * requests. Each call gets a LoginService implementation from the shared HTTP service and passes
 * its arguments through unchanged. The returned model goes straight back to the caller. Each catch
 * block rethrows the same GameException, so every network or server failure reaches the caller
 * as-is.
 */
package app.login.api;

import com.talnero.common.httpInterface.GameHttpFactory;
import com.talnero.common.httpInterface.IHttpInteface;
import com.talnero.common.netcore.GameException;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.model.GameTokenModel;

public class LoginFacade {
	/**
	 * Created once when the class loads, with factory argument 1. All four methods send their
	 * requests through this single instance.
	 */
	private static IHttpInteface httpService = GameHttpFactory.getInstance(1);

	/**
	 * Arguments go to the "user/third-user/register" endpoint in the same order as
	 * LoginService.register declares them.
	 */
	public static GameLoginModel register(String rt, String username, String password, String tip,
			String phone, String email) throws GameException {
		try {
			return httpService.requestData(LoginService.class).register(rt, username, password, tip,
					phone, email);
		} catch (GameException e) {
			throw e;
		}
	}

	public static GameLoginModel resetPassword(String username, String tip, String newPassword,
			String phone, String email, String rpt) throws GameException {
		try {
			return httpService.requestData(LoginService.class).resetPassword(username, tip,
					newPassword, phone, email, rpt);
		} catch (GameException e) {
			throw e;
		}
	}

	public static GameLoginModel login(String lt, String username, String password)
			throws GameException {
		try {
			return httpService.requestData(LoginService.class).login(lt, username, password);
		} catch (GameException e) {
			throw e;
		}
	}

	public static GameTokenModel fetchAccessToken(String clientId, String clientSecret)
			throws GameException {
		try {
			// The grant type is fixed to "client_credentials", so callers supply only the client
			// id and secret.
			return httpService.requestData(LoginService.class).fetchAccessToken(clientId,
					clientSecret, "client_credentials");
		} catch (GameException e) {
			throw e;
		}
	}
}
