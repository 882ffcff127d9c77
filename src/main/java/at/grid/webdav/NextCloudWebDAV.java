/*
 * Wraps a Sardine WebDAV client bound to one base URL and offers listing, upload, download, move
 * and delete of files and folders under it. Folder URLs are the base plus the raw folder path, and
 * file URLs add a URL-encoded file name, so every operation addresses the same tree. Uploads
 * delete any existing file, make sure the folder exists and then put the bytes; the zip variants
 * build a one-entry archive in memory first. fromShareUrl derives the public WebDAV endpoint from
 * a share link and uses the link's last path segment as the user name. The logger is static and
 * shared by all instances.
 */
package at.grid.webdav;

import at.grid.util.Util;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.github.sardine.impl.SardineException;
import com.github.sardine.impl.SardineImpl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpHost;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class NextCloudWebDAV
{
	private final String shareUrl, url, user, pwd;
	private final Sardine sardine;
	private static Logger logger = Logger.getAnonymousLogger();
	
	public NextCloudWebDAV(String url, String user, String pwd)
	{
		this(null, url,user,pwd);
	}
	
	public NextCloudWebDAV(String shareUrl, String url, String user, String pwd)
	{
		this.shareUrl = shareUrl;
		this.user = user;
		this.pwd = pwd;
		this.url = url;
		int port = Util.getUrlPort(url);
		// When Util.getUrlPort gives 0 the default Sardine client is used; otherwise a custom HTTP
		// client resolves every host to that port.
		if (port == 0)
		{
			this.sardine = SardineFactory.begin(user, pwd);
		}
		else
		{
			// always resolve to the port given in the url
			HttpClientBuilder builder = new HttpClientBuilder() {
	    		@Override
	    		public CloseableHttpClient build() {
	    			SchemePortResolver spr = new SchemePortResolver()
	    			{
						@Override
						public int resolve(HttpHost httpHost) {
							return port;
						}
	    			};
	    			return HttpClients.custom()
	    				.useSystemProperties()
	    				.setSchemePortResolver(spr)
	    				.build();
	    		}
	    	};
	    	
	    	this.sardine = new SardineImpl(builder, user, pwd);
		}
	}
	
	public static NextCloudWebDAV fromShareUrl(String shareUrl) throws IllegalArgumentException
	{
		return fromShareUrl(shareUrl,null);
	}
	
	public static NextCloudWebDAV fromShareUrl(String shareUrl, String pwd) throws IllegalArgumentException
	{
		if (shareUrl == null || "".equals(shareUrl.trim()))
			throw new IllegalArgumentException("invalid share url");
		// The text after the last slash becomes the user name, for example "abc" for ".../s/abc".
		String user = shareUrl.substring(shareUrl.lastIndexOf("/")+1);
		String url = shareUrl;
		int idx = shareUrl.indexOf("/s/");
		// When "/s/" is missing or at index 0, the whole share URL is treated as the base.
		String baseurl = idx > 0 ? shareUrl.substring(0,idx) : shareUrl;
		if (baseurl.toLowerCase().endsWith("/index.php"))
		{
			url = baseurl.substring(0, baseurl.length()-10)+"/public.php/webdav";
		}
		else 
			url = baseurl +"/public.php/webdav";
		return new NextCloudWebDAV(shareUrl,url,user,pwd);
	}
	
	public void setLogger(Logger l)
	{
		// A null logger is ignored; any other replaces the static logger for every instance.
		if (l != null)
			logger = l;
	}
	
	public boolean checkServerConnection()
	{
		// The share URL is preferred and the base URL is the fallback.
		String checkUrl = this.shareUrl;
		if (checkUrl == null || "".equals(checkUrl.trim()))
			checkUrl = this.url;
		if (checkUrl == null || "".equals(checkUrl.trim()))
		{			
			logger.info("checking THEMIS server connection ... no URL in server code");
			return false;
		}
		try
		{
			URL u = new URL(checkUrl);
			URLConnection c = u.openConnection();
			// Success only means a connection could be opened; no response status is read.
			c.connect();			
			logger.info("checking THEMIS server connection ... OK");
			return true;
		}
		catch (IOException ex)
		{
			logger.severe("checking THEMIS server connection ... no connection available: "+ex.getMessage());
			return false;
		}
	}
	
	private String getUrlForFolder(String folder)
	{
		// Null, empty and "." all address the base URL; the folder path is appended without
		// encoding.
		return this.url+(folder != null && !"".equals(folder) && !".".equals(folder) ? "/"+folder : "");
	}
	
	private String getUrlForFile(String folder, String filename) 
	{
		try 
		{
			// URLEncoder turns spaces into "+", so these are rewritten to "%20"; "my file.txt"
			// becomes "my%20file.txt". Slashes are encoded too, so the name cannot hold a
			// sub-path.
			String fname = URLEncoder.encode(filename,StandardCharsets.UTF_8.toString()).replaceAll("\\+", "%20");
			return this.getUrlForFolder(folder)+"/"+fname;
		} 
		catch (UnsupportedEncodingException e) 
		{
			return this.getUrlForFolder(folder)+"/"+filename;
		}
	}
	
	public ArrayList<String> getFilenames(String folder) throws IOException
	{
		return getFilenames(folder,null);
	}

	public ArrayList<String> getFilenames(String folder, String ext) throws IOException
	{
		ArrayList<String> names = new ArrayList<>();
		String urlForFolder = getUrlForFolder(folder);
		// Sardine lists a collection through its URL with a trailing slash.
		if (!urlForFolder.endsWith("/"))
			urlForFolder += "/";
		
		List<DavResource> resources = sardine.list(urlForFolder);
		// the first entry is the folder itself
		for (int ii=1; ii<resources.size(); ii++)
		{
			String filename = resources.get(ii).getName();
			// The extension is matched case-insensitively with a leading dot; a null extension
			// keeps every entry, with no check for folders.
			if (ext == null || filename.toLowerCase().endsWith("."+ext.toLowerCase()))
				names.add(filename);
		}
		return names;
	}
	
	public HashMap<String,DavResource> getFileDetails(String folder, String ext) throws IOException
	{
		HashMap<String,DavResource> files = new HashMap<>();
		String urlForFolder = getUrlForFolder(folder);
		if (!urlForFolder.endsWith("/"))
			urlForFolder += "/";
		List<DavResource> resources = sardine.list(urlForFolder);

		// Index 0 is skipped, as in getFilenames, because it is the listed folder itself.
		for (int ii=1; ii<resources.size(); ii++)
		{
			DavResource file = resources.get(ii);
			String filename = file.getName();
			if (ext == null || filename.toLowerCase().endsWith("."+ext.toLowerCase()))
				files.put(filename,file);
		}
		return files;
	}	
	
	public boolean hasFile(String folder,String filename)
	{
		try 
		{
			return sardine.exists(getUrlForFile(folder, filename));
		} catch (IOException e) {
			// False therefore means either missing or not reachable.
			return false;
		}
	}
	
	public boolean hasFolder(String folder) 
	{
		try 
		{
			String f = getUrlForFolder(folder);
			logger.info("checking if folder exists ("+f+")");
			return sardine.exists(f+"/");
		} 
		catch (IOException e)
		{
			logger.warning("checking folder failed ("+e.getMessage()+")");
			return false;
		}
	}
	
	public void createFolder(String...folders) throws IOException
	{
		for (String folder:folders)
		{
			try 
			{
				// Backslash separators are converted so Windows-style paths form valid URL paths.
				folder = folder.replace("\\","/");
				String u = this.getUrlForFolder(folder);
				sardine.createDirectory(u+"/");
			}
			catch (SardineException ex) 
			{
				// Only SardineException is caught, so the loop continues past it; any other
				// IOException stops the remaining folders.
				logger.warning("create directory not executed");
			}
		}
	}
	
	public void deleteFolder(String folder) throws IOException
	{
		// A folder that does not exist is a no-op rather than an error.
		if (this.hasFolder(folder)) 
		{
			String u = this.getUrlForFolder(folder);
			if (!u.endsWith("/"))
				u+="/";
			sardine.delete(u);
		}
	}

	public void deleteFolderContent(String folder) throws IOException
	{
		if (hasFolder(folder)) 
		{
			// The folder is removed with its contents and then recreated empty; between the two
			// calls it does not exist.
			deleteFolder(folder);
			createFolder(folder);
		}
	}
	
	public void putString(String string, String folder, String filename) throws IOException
	{
		putFile(string.getBytes(StandardCharsets.UTF_8), folder, filename);
	}
	
	public void putStringAsZip(String string, String folder, String filename) throws IOException
	{
		InputStream is = new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
		putFileAsZip(is,folder, filename);
	}
	
	public void putFile(String folder, File file) throws IOException
	{
		// The whole file is read into memory before upload.
		putFile(FileUtils.readFileToByteArray(file),folder, file.getName());
	}
	
	public void putFile(String folder, File file, String filename) throws IOException
	{
		if (filename == null || "".equals(filename))
			filename = file.getName();
		putFile(FileUtils.readFileToByteArray(file),folder, filename);
	}
	
	public void putFile(byte[] data, String folder, String filename) throws IOException
	{
		String u = this.getUrlForFile(folder, filename);
		// Any existing file is deleted first, so the put always creates a new resource.
		if (sardine.exists(u))
		{
			sardine.delete(u);
		}
		// With a null folder nothing is created and the file goes to the base URL.
		if (folder != null)
			this.createFolder(folder);
		sardine.put(u, data);
	}
	
	public void putFileAsZip(String folder, File file) throws IOException
	{
		FileInputStream fis = new FileInputStream(file);
		putFileAsZip(fis, folder, file.getName());
		// The stream is already closed by the called method; closing it again is harmless.
		closeStream(fis);
	}

	public void putFileAsZip(InputStream is, String folder, String filename) throws IOException
	{
		// a zip archive with one entry named filename that holds the stream's bytes
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		// The archive entry and the remote file both use filename, so the uploaded zip keeps the
		// original name and extension.
		zos.putNextEntry(new ZipEntry(filename));
		is.transferTo(zos);
		String u = this.getUrlForFile(folder, filename);
		// Closing the zip stream before toByteArray writes the archive's trailing data; reading
		// the bytes earlier would give an incomplete zip. Unlike putFile, no delete or folder
		// creation comes before the upload.
		closeStream(zos);
		closeStream(is);
		sardine.put(u, zip.toByteArray());
	}
	
	public InputStream getFile(String folder, String filename) throws IOException
	{
		String u = this.getUrlForFile(folder, filename);
		// The caller owns the returned stream and must close it.
		return sardine.get(u);
	}
	
	public void getFile(String folder, String filename, File targetfile) throws IOException
	{
		InputStream is = getFile(folder, filename);
		FileOutputStream os = null;
		try
		{
			targetfile.getParentFile().mkdirs();
			// When the target is an existing directory, the download is stored inside it under the
			// remote name.
			if (targetfile.isDirectory())
				targetfile = new File(targetfile,filename);
			os = new FileOutputStream(targetfile);
			
			// copy already closes both streams; the closes below repeat harmlessly, and close them
			// when opening the target or the copy fails.
			copy(is, os);
		}
		finally
		{
			closeStream(is);
			closeStream(os);
		}
	}
	
	public String getString(String folder, String filename) throws IOException
	{
		InputStream is = this.getFile(folder,filename);
		try
		{
			// Lines are joined with "\n", so original line endings become "\n" and a trailing
			// newline is dropped.
			return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
		}
		finally
		{
			closeStream(is);
		}
	}
	
	public void deleteFile(String folder, String filename) throws IOException 
	{
		String u = this.getUrlForFile(folder, filename);
		sardine.delete(u);
	}
	
	public void deleteFolder(String folder, String foldername) throws IOException 
	{
		String u = this.getUrlForFile(folder, foldername);
		// The subfolder name is encoded like a file name and given a trailing slash to address it
		// as a collection.
		sardine.delete(u+"/");
	}	
	
	public void moveFile(String folder, String filename, String newFolder) throws IOException
	{
		String u1 = this.getUrlForFile(folder, filename);
		// The file keeps its name in the new folder.
		String u2 = this.getUrlForFile(newFolder,filename);
		sardine.move(u1, u2);
	}
	
	private long copy(InputStream in, OutputStream out) throws IOException
	{
		// The buffer holds 256 * 128 = 32768 bytes.
		byte[] buf = new byte[256*128];
		int len = 0;
		long totallen = 0;
		// The loop ends on end of stream (-1) or on a read of 0 bytes.
		while ((len = in.read(buf)) > 0) 
		{
			out.write(buf, 0, len);
			totallen += len;
		}
		closeStream(in);
		closeStream(out);
		return totallen;
	}
	
	public static void closeStream(Closeable c)
	{
		try {
			// Null is ignored and close failures are swallowed, so cleanup never throws.
			if (c != null)
				c.close();
		} catch (IOException ex) {
		}
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getType() {
		// Without a share URL the connection is reported as "apache", otherwise as "nextcloud".
		return this.shareUrl == null ? "apache" : "nextcloud";
	}
	
	
}
