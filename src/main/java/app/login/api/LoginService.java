/*
 * Declares four POST endpoints resolved against the host named by GameHostApi. Each @Url gives the
 * path, and each @Param gives the request parameter name that a Java argument is sent under.
 * Return types state which model the HTTP layer must produce from the response. GameException is
 * declared on every method and is the only checked failure a caller sees.
 */
package app.login.api;

import com.talnero.common.netcore.AHost;
import com.talnero.common.netcore.GameException;
import com.talnero.common.netcore.GameHostApi;
import com.talnero.common.netcore.POST;
import com.talnero.common.netcore.Param;
import com.talnero.common.netcore.Url;
import com.talnero.logindialog.model.GameLoginModel;
import com.talnero.logindialog.model.GameTokenModel;

/**
 * One host annotation on the interface applies to every method below, so all four paths share the
 * same base host.
 */
@AHost(host = GameHostApi.class)
public interface LoginService {

	@Url(method = "user/third-user/register")
	@POST
	GameLoginModel register(@Param(value = "rt") String rt,
			@Param(value = "username") String username, @Param(value = "password") String password,
			@Param(value = "tip") String tip, @Param(value = "phone") String phone,
			@Param(value = "email") String email) throws GameException;

	/**
	 * Java arguments and parameter names match one to one here, including "newPassword" and "rpt".
	 */
	@Url(method = "user/third-user/reset-pwd")
	@POST
	GameLoginModel resetPassword(@Param(value = "username") String username,
			@Param(value = "tip") String tip, @Param(value = "newPassword") String newPassword,
			@Param(value = "phone") String phone, @Param(value = "email") String email,
			@Param(value = "rpt") String rpt) throws GameException;

	@Url(method = "user/third-user/login")
	@POST
	GameLoginModel login(@Param(value = "lt") String lt, @Param(value = "username") String username,
			@Param(value = "password") String password) throws GameException;

	/**
	 * LoginFacade always passes "client_credentials" for grantType, so it is the only value sent
	 * through that wrapper.
	 */
	@Url(method = "oauth/access-token")
	@POST
	GameTokenModel fetchAccessToken(@Param(value = "clientId") String clientId,
			@Param(value = "clientSecret") String clientSecret,
			@Param(value = "grantType") String grantType) throws GameException;
}
