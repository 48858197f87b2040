package com.ti.uniflash.utilities.sitara;

import com.ti.uniflash.views.MainView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

@Deprecated
public class ResourceProvider {
	
	// extension
	public interface TraverseFileAction {
		File onFile(File currentFile); // return matching file when found, null otherwise
		File onDirectory(File currentDir); // return matching directory when found, null otherwise
	}

	/**
	 * Collects the files for which onFile returns non-null. The visited file is stored, not the
	 * one returned.
	 */
	public class FileTraversal {
		TraverseFileAction actionObj;
		List<File> fileList;
		
		public FileTraversal(TraverseFileAction actionObj) {
			this.actionObj = actionObj;
			fileList = new ArrayList<File>(); 
		}
		
		/**
		 * Depth-first. onDirectory is called for every directory, but its result is ignored.
		 */
		public final void traverse(File f) throws IOException {
			if (f.isDirectory()) {
				actionObj.onDirectory(f);
				for( File child : f.listFiles()) {
					traverse(child);
				}
				
				return ;
			}

			// if fall here, then it should be file type, invoke onFile
			File asset = actionObj.onFile(f);
			if (asset != null) {
				fileList.add(f);
			}
		}
		
		public File[] getMatchingFiles() {
			return fileList.toArray(new File[fileList.size()]);
		}
		
	}
	
	// constants 
	public static final String FLASH_PROGRAMMER_CONF = "flash-programmer.conf";
	public static final String DEBRICK_SCR_FILENAME = "debrick.scr";
	public static final String LINUX_DHCP_CONF = "dhcpd.conf";
	public static final String WIN_DHCP_CONF = "dhcpd.conf";
	public static final String LOG_MONITOR_SCRIPT_FILENAME = "log-monitor.sh";

	public static final String DEFAULT_FLASH_TOOL_DIR_PATH = "/../am335x-flash-programmer";
	// specify which OS we are working on 
	public static enum OSType {
		WIN, LINUX
	}
	
	// members 
	protected File flashArchiveFile;
	protected String osLabel; // specify which OS we are working on
	protected int comType;
	
	public void setComType(int type)
	{
		comType = type;
	}
	
	public int getComType()
	{
		return comType;
	}
	
	public String getOSLabel() {
		return osLabel;
	}
	
	public OSType getOSType() {
		// Case-insensitive: any label containing "win" maps to WIN, and everything else maps to
		// LINUX.
		if( osLabel.matches("(?i).*win.*")) {
			return OSType.WIN;
		}
		
		// default
		return OSType.LINUX;
	}
	
// TODO: need flash tool's help to know whether this same generated syslog is used for both TFTP and DHCP log 
	
	public String getTFTPOutputLogPath() {
		if(getOSType() == OSType.LINUX)
			return "/var/log/syslog";
		
		return null;
	}
	
	public String getDHCPOutputLogPath() {
		if(getOSType() == OSType.LINUX)
			return "/var/log/syslog";
		
		return null;
	}
	
	/**
	 * A non-empty system property takes priority. Otherwise the install location URL loses its
	 * "file:" prefix and gets the default relative path. For example, file:/opt/tool becomes
	 * /opt/tool/../am335x-flash-programmer.
	 */
	public static String getSitaraFlashProgrammerFolderAbsPath() {
	  // first check whether it been defined in ini file, e.g. -Dcom.ti.uniflash.utilities.sitara.flashProgrammerAbsPath
		// TODO: support location override
	  String sitaraFlashProgrammerPath = System.getProperty("com.ti.uniflash.utilities.sitara.flashProgrammerAbsPath"); 
	  if (sitaraFlashProgrammerPath == null || sitaraFlashProgrammerPath.isEmpty())
		  sitaraFlashProgrammerPath = Platform.getInstallLocation().getURL().toString().substring("file:".length())+ DEFAULT_FLASH_TOOL_DIR_PATH;
	  return sitaraFlashProgrammerPath;
	}
	
	private String constructExtractArchiveCmd(String archiveFilePath, String extractFolderPath, String[] wildcardsArgs) {
		// Paths and each wildcard are wrapped in single quotes, so spaces stay within one argument
		// and the shell leaves the wildcards for tar. Each pattern is followed by a space.
		String extractTarCmd = "tar -zxvf '" + archiveFilePath + "' -C '" + extractFolderPath + "' --wildcards ";
		for (String s : wildcardsArgs) {
			extractTarCmd += ("'" + s + "' "); // append with single quotes surrounding 
		}
		return extractTarCmd;
	}
	
	private String constructExtractArchiveCmd(String archiveFilePath, String extractFolderPath) {
		String extractTarCmd = "tar -zxvf '" + archiveFilePath + "' -C '" + extractFolderPath + "'";
		return extractTarCmd;
	}
	
	public String getTempArchiveExtractionFolder() {
		// Example: an archive named fw.tar.gz gives <app dir>/fw.tar.gz_temp/, with a trailing
		// slash.
		String path =  MainView.getRuntimeAppDir() + "/" + flashArchiveFile.getName() + "_temp/";
		return path;
	}
	
	/**
	 * Creates the extraction folder and unpacks the whole archive into it. Failures are only
	 * printed, and the object is still built.
	 */
	public ResourceProvider(String flashArchieveFilePath, String osLabel) {		
		flashArchiveFile = new File(flashArchieveFilePath);
		this.osLabel = osLabel;
		try {
			File tempFolder = new File(getTempArchiveExtractionFolder());
			if (tempFolder.exists() == false) {
				boolean success = tempFolder.mkdirs();
				assert(success);
			}
			CmdExecutor extractArchive = new CmdExecutor(constructExtractArchiveCmd(flashArchieveFilePath, getTempArchiveExtractionFolder()),
					new File(getTempArchiveExtractionFolder()));
			extractArchive.exec();
			extractArchive.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			// TODO: handle exception
		}
	}
	
	/**
	 * This constructor neither extracts the archive nor sets osLabel.
	 */
	public ResourceProvider(File flashArchiveFilePath) {		
		flashArchiveFile = flashArchiveFilePath;
	}
	
	public File getFlashArchiveFile() {
		return flashArchiveFile;
	}
	
	public String getFlashArchiveFileParentPath() {
		return flashArchiveFile.getParent();
	}
	
	public String getLogMonitorScriptPath() {
		// Searched under the flash programmer folder, while the debrick and conf files come from
		// the extraction folder.
		return findUniqueFile(getSitaraFlashProgrammerFolderAbsPath(), LOG_MONITOR_SCRIPT_FILENAME).getAbsolutePath();
	}
	
	public String getDebrickScrFilePath() {
		File f = getDebrickScrFile();
		assert(f != null);
		return f.getAbsolutePath();
	}
	
	public File getDebrickScrFile() {
		File debrickFile = findUniqueFile(getTempArchiveExtractionFolder(), DEBRICK_SCR_FILENAME);
		return debrickFile;
	}
	
	public File getFlashProgrammerConfFile() {
		File confFile = findUniqueFile(getTempArchiveExtractionFolder(), FLASH_PROGRAMMER_CONF);
		return confFile;
	}
	
	public File getDHCPConfFile() {
		// first find all possible candidate
		File[] dhcpConfFiles = findFiles(getSitaraFlashProgrammerFolderAbsPath(), getDHCPConfFileName());
		for( File f : dhcpConfFiles) {
			// osLabel is matched as a regex against the full path, and the first hit in traversal
			// order is returned.
			if( f.getAbsolutePath().matches(".*"+osLabel+".*") ) {
				return f; // only the first element will be taken; 
				// assume the folder to store given file of different OS version is structured in the accepted manner
			} 
		}
		
		// return null if os label not found
		return null;
	}
	
	private String getDHCPConfFileName() {
		if( getOSType() == OSType.LINUX ) {
			return LINUX_DHCP_CONF;
		}
		
		// default 
		return WIN_DHCP_CONF; // TODO: win path to be confirmed
	}
	
	public String getDHCPConfFilePath() {
		return getDHCPConfFile().getAbsolutePath();
	}
	
	public File[] findFiles(String path, String name) {
		File dir = new File(path);
		// null means the path is not a directory, which is different from an empty array meaning
		// no match.
		if (dir.isDirectory() == false)
			return null;

		FileTraversal ft = new FileTraversal(new TraverseFileAction() {

			@Override
			public File onDirectory(File currentDir) {
				return null;
			}

			@Override
			public File onFile(File currentFile) {
				// Exact, case-sensitive name comparison.
				if( currentFile.getName().compareTo(name) == 0 )
					return currentFile;
				return null;
			}

		});

		try {
			ft.traverse(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return ft.getMatchingFiles();
	}
	
	/**
	 * Returns null when nothing is found. More than one match fails the assertion when assertions
	 * are enabled; otherwise the first match is returned.
	 */
	public File findUniqueFile(String path, String name) {
		File[] files = findFiles(path, name);
		if (files == null || files.length == 0)
			return null;
		assert( files.length == 1 );
		return files[0];
	} 
}
