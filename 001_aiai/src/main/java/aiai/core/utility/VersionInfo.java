package aiai.core.utility;

import java.io.File;
import java.security.CodeSource;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Build information about the code a class was loaded from.
 */
public final class VersionInfo
{
	private VersionInfo() {}

	/**
	 * The manifest's Implementation-Version if there is one, and the date of the jar or class
	 * folder the class came from.
	 */
	public static String getVersion(Class<?> c)
	{
		StringBuilder sb = new StringBuilder();
		Package p = c.getPackage();
		// There is no version when the classes are not loaded from a jar whose manifest gives one.
		String version = p == null ? null : p.getImplementationVersion();
		sb.append("Version: ").append(version == null ? "development build" : version);
		try
		{
			CodeSource source = c.getProtectionDomain().getCodeSource();
			File file = new File(source.getLocation().toURI());
			if (file.isDirectory())
			{
				// In a class folder, the class file's own date is used where that file exists.
				File classFile = new File(file, c.getName().replace('.', File.separatorChar) + ".class");
				if (classFile.exists())
					file = classFile;
			}
			sb.append(", built ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(file.lastModified())))
					.append(" (").append(source.getLocation()).append(')');
		}
		catch (Exception e)
		{
			// Any failure, such as a null code source or a location that is not a file, ends up
			// here.
			sb.append(", build date unknown");
		}
		return sb.toString();
	}
}
