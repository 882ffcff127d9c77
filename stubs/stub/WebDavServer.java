/*
 * Stand-in for a Nextcloud server or another WebDAV server, for tests and tries: Tomcat's
 * WebdavServlet serves one local folder read-write, with BASIC authentication for one user.
 */
package stub;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

public class WebDavServer
{
	/**
	 * Serves folder under path (/public.php/webdav for a share) on port, 0 for any free one;
	 * getConnector().getLocalPort() of the returned server tells which.
	 */
	public static Tomcat start(File folder, int port, String path, String user, String pwd) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("webdav").toString());
		tomcat.setPort(port);
		tomcat.getConnector();
		Context ctx = tomcat.addContext(path, folder.getAbsolutePath());
		Wrapper servlet = Tomcat.addServlet(ctx, "webdav", new WebdavServlet());
		servlet.addInitParameter("readonly", "false");
		servlet.addInitParameter("listings", "true");
		servlet.setLoadOnStartup(1);
		ctx.addServletMappingDecoded("/*", "webdav");

		tomcat.addUser(user, pwd);
		tomcat.addRole(user, "user");
		ctx.setLoginConfig(new LoginConfig("BASIC", "webdav", null, null));
		ctx.getPipeline().addValve(new BasicAuthenticator());
		SecurityCollection all = new SecurityCollection();
		all.addPattern("/*");
		SecurityConstraint constraint = new SecurityConstraint();
		constraint.addCollection(all);
		constraint.addAuthRole("user");
		ctx.addConstraint(constraint);
		tomcat.start();
		return tomcat;
	}

	/**
	 * Arguments: folder port path user password.
	 */
	public static void main(String[] args) throws Exception
	{
		Tomcat tomcat = start(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4]);
		System.out.println("serving "+args[0]+" at http://localhost:"+tomcat.getConnector().getLocalPort()+args[2]);
		tomcat.getServer().await();
	}
}
