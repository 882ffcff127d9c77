package at.grid.util;

import java.net.MalformedURLException;
import java.net.URL;

public class Util
{
	/**
	 * The port written in the url; 0 when it names none or is no url.
	 */
	public static int getUrlPort(String url)
	{
		try
		{
			return Math.max(new URL(url).getPort(), 0);
		}
		catch (MalformedURLException ex)
		{
			return 0;
		}
	}
}
