/*
 * Runs NextCloudWebDAV against a local Tomcat WebDAV server from stub.WebDavServer. The server
 * serves one class-wide temporary folder under /public.php/webdav, with BASIC authentication for
 * the user TOKEN. A single client built from a share URL serves most tests, and assertions read
 * the served folder directly from disk. The server state lasts across tests, so each test works in
 * its own remote folder.
 */
package at.grid.webdav;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stub.WebDavServer;

public class NextCloudWebDAVTest
{
	/**
	 * The share token doubles as the user name; getUser returns it.
	 */
	private static final String TOKEN = "tok123", PWD = "secret";
	/**
	 * Lives for the whole class because the server serves it.
	 */
	@ClassRule
	public static TemporaryFolder served = new TemporaryFolder();
	/**
	 * A fresh folder per test for local files.
	 */
	@Rule
	public TemporaryFolder local = new TemporaryFolder();
	private static Tomcat server;
	private static String base;
	private static NextCloudWebDAV dav;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which the next line reads back.
		server = WebDavServer.start(served.getRoot(), 0, "/public.php/webdav", TOKEN, PWD);
		base = "http://localhost:"+server.getConnector().getLocalPort();
		// The share URL base/s/TOKEN resolves to the WebDAV URL base/public.php/webdav.
		dav = NextCloudWebDAV.fromShareUrl(base+"/s/"+TOKEN, PWD);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
		server.destroy();
	}

	private static String onServer(String path) throws IOException
	{
		return Files.readString(new File(served.getRoot(), path).toPath());
	}

	@Test
	public void connectsToShareOrPlainServer() throws IOException
	{
		// The /index.php/s/ form resolves to the same URL; share clients report type "nextcloud"
		// and the three-argument constructor reports "apache".
		NextCloudWebDAV share = NextCloudWebDAV.fromShareUrl(base+"/index.php/s/"+TOKEN, PWD);
		assertEquals(base+"/public.php/webdav", share.getUrl());
		assertEquals(TOKEN, share.getUser());
		assertEquals("nextcloud", share.getType());
		share.putString("shared", "c", "a.txt");
		NextCloudWebDAV plain = new NextCloudWebDAV(base+"/public.php/webdav", TOKEN, PWD);
		assertEquals("apache", plain.getType());
		assertEquals("shared", plain.getString("c", "a.txt"));

		// A blank share URL fails at once; a wrong password fails only at the first request, as an
		// IOException.
		assertThrows(IllegalArgumentException.class, () -> NextCloudWebDAV.fromShareUrl(" ", PWD));
		assertThrows(IOException.class, () -> new NextCloudWebDAV(plain.getUrl(), TOKEN, "wrong").getFilenames("c"));
	}

	@Test
	public void checksConnectionToShareUrl() throws IOException
	{
		assertTrue(dav.checkServerConnection());
		int unused;
		// Binds a free port and closes it again, so that nothing listens there.
		try (ServerSocket s = new ServerSocket(0))
		{
			unused = s.getLocalPort();
		}
		// With the first URL on the dead port, the check reports false even though the second URL
		// is the live server's.
		assertFalse(new NextCloudWebDAV("http://localhost:"+unused+"/s/x", dav.getUrl(), TOKEN, PWD).checkServerConnection());
	}

	@Test
	public void uploadsPlainAndZipped() throws IOException
	{
		File file = local.newFile("f.txt");
		Files.writeString(file.toPath(), "from file");
		dav.putString("text", "up", "s.txt");
		// The file keeps its local name here; the next call stores it under g.txt instead.
		dav.putFile("up", file);
		dav.putFile("up", file, "g.txt");
		dav.putFile("bytes".getBytes(), "up", "b.txt");
		assertEquals("text", onServer("up/s.txt"));
		assertEquals("from file", onServer("up/f.txt"));
		assertEquals("from file", onServer("up/g.txt"));
		assertEquals("bytes", onServer("up/b.txt"));

		// Each zipped upload is stored under the given name as a zip whose first entry has that
		// same name.
		dav.putStringAsZip("zipped content", "up", "z.txt");
		dav.putFileAsZip("up", file);
		for (String[] zipped:new String[][] {{"z.txt", "zipped content"}, {"f.txt", "from file"}})
			try (ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(served.getRoot(), "up/"+zipped[0]))))
			{
				ZipEntry entry = zis.getNextEntry();
				assertEquals(zipped[0], entry.getName());
				assertEquals(zipped[1], new String(zis.readAllBytes()));
			}
	}

	@Test
	public void listsByExtension() throws IOException
	{
		// Extension matching ignores case both ways: "txt" finds a.TXT and "CSV" finds b.csv,
		// whose length is 2 for "bb".
		dav.putString("a", "ls", "a.TXT");
		dav.putString("bb", "ls", "b.csv");
		assertEquals(new HashSet<>(Arrays.asList("a.TXT", "b.csv")), new HashSet<>(dav.getFilenames("ls")));
		assertEquals(Arrays.asList("a.TXT"), dav.getFilenames("ls", "txt"));
		assertEquals(Long.valueOf(2), dav.getFileDetails("ls", "CSV").get("b.csv").getContentLength());
		assertEquals(1, dav.getFileDetails("ls", "csv").size());
	}

	@Test
	public void findsFilesAndFolders() throws IOException
	{
		// The file name contains a space.
		dav.putString("x", "f1", "my file.txt");
		assertTrue(dav.hasFile("f1", "my file.txt"));
		assertFalse(dav.hasFile("f1", "other.txt"));
		assertTrue(dav.hasFolder("f1"));
		assertFalse(dav.hasFolder("f2"));
	}

	@Test
	public void createsAndDeletesFolders() throws IOException
	{
		// Each argument is its own folder path, and both \ and / separate levels.
		dav.createFolder("d1", "d1\\d2", "d3", "d1/d4");
		File d1 = new File(served.getRoot(), "d1");
		assertTrue(new File(d1, "d2").isDirectory() && new File(served.getRoot(), "d3").isDirectory());
		// Here the arguments form one path, so only d1/d4 goes and d2 stays.
		dav.deleteFolder("d1", "d4");
		assertEquals(Arrays.asList("d2"), Arrays.asList(d1.list()));
		// Empties d1 but keeps d1 itself.
		dav.deleteFolderContent("d1");
		assertEquals(0, d1.list().length);
		dav.deleteFolder("d3");
		assertFalse(new File(served.getRoot(), "d3").exists());
	}

	@Test
	public void downloadsFiles() throws IOException
	{
		dav.putString("one\r\ntwo\n", "dl", "t.txt");
		// The stream returns the bytes unchanged, including the \r\n.
		try (InputStream is = dav.getFile("dl", "t.txt"))
		{
			assertEquals("one\r\ntwo\n", new String(is.readAllBytes()));
		}
		File target = new File(local.getRoot(), "sub/copy.txt");
		// The missing parent folder sub is created, and a folder as target keeps the remote name;
		// getString turns line ends into \n and drops the trailing newline.
		dav.getFile("dl", "t.txt", target);
		assertEquals("one\r\ntwo\n", Files.readString(target.toPath()));
		dav.getFile("dl", "t.txt", local.getRoot());
		assertEquals("one\r\ntwo\n", Files.readString(new File(local.getRoot(), "t.txt").toPath()));
		assertEquals("one\ntwo", dav.getString("dl", "t.txt"));
	}

	@Test
	public void movesAndDeletesFiles() throws IOException
	{
		dav.putString("moved", "mv", "a.txt");
		dav.putString("gone", "mv", "b.txt");
		dav.createFolder("mv2");
		// Arguments are source folder, file name and target folder; afterwards mv is empty because
		// b.txt is deleted too.
		dav.moveFile("mv", "a.txt", "mv2");
		dav.deleteFile("mv", "b.txt");
		assertEquals(0, new File(served.getRoot(), "mv").list().length);
		assertEquals("moved", onServer("mv2/a.txt"));
	}
}
