/*
 * Stands in for a SimpleLink Wi-Fi CC3100/CC3200 device reached over a UART (serial port), written from UniFlash's
 * CC31xx session only. A simulated device answers on each port named in the setting simplelink.devicePorts
 * (comma separated, default /dev/ttyUSB0) and keeps its serial-flash file system in the runtime folder,
 * cc3xxx/<port>/: the files written (fs/), their allocations (files.properties) and its format and service pack
 * (device.properties). Writes go at the speed of a 115200 baud line. Like a serial port, a port that is open and
 * not yet closed can't be opened again.
 */
package com.ti.simplelink.uart;

import com.ti.common.core.CoreUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.CRC32;

public class SimpleLinkDevice {

	/** Told how much of a transfer is done; throws to abort it. */
	public interface Progress {
		void written(int bytes, int total) throws InterruptedException;
	}

	private static final int BYTES_PER_SECOND = 115200 / 10;
	private static final int DEFAULT_CAPACITY_KIB = 1024;
	private static final Set<String> OPEN_PORTS = new HashSet<String>();

	private final String port;
	private final Path folder;

	private SimpleLinkDevice(String port, Path folder) {
		this.port = port;
		this.folder = folder;
	}

	/** Connects to the device on that serial port. */
	public static SimpleLinkDevice open(String port) throws IOException {
		if (port == null || !Arrays.asList(System.getProperty("simplelink.devicePorts", "/dev/ttyUSB0").split(",")).contains(port))
			throw new IOException("No device answers on serial port " + port + ".");
		Path folder = Path.of(CoreUtils.instance().getTemporaryFileDir().toOSString(), "cc3xxx", port.replaceAll("[^A-Za-z0-9_.-]", "_"));
		Files.createDirectories(folder.resolve("fs"));
		synchronized (OPEN_PORTS) {
			if (!OPEN_PORTS.add(port))
				throw new IOException("Serial port " + port + " is busy.");
		}
		return new SimpleLinkDevice(port, folder);
	}

	/** Closes the connection, which frees the serial port. */
	public void close() {
		synchronized (OPEN_PORTS) {
			OPEN_PORTS.remove(port);
		}
	}

	private Properties read(String name) throws IOException {
		Properties p = new Properties();
		if (Files.exists(folder.resolve(name)))
			try (InputStream in = Files.newInputStream(folder.resolve(name))) {
				p.load(in);
			}
		return p;
	}

	private void write(String name, Properties p) throws IOException {
		try (OutputStream out = Files.newOutputStream(folder.resolve(name))) {
			p.store(out, "SimpleLink device on " + port);
		}
	}

	/** Erases the file system and sets the capacity of the serial flash. */
	public void format(int capacityKiB) throws IOException {
		try (Stream<Path> files = Files.walk(folder.resolve("fs"))) {
			for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator)
				if (!p.equals(folder.resolve("fs")))
					Files.delete(p);
		}
		write("files.properties", new Properties());
		Properties device = read("device.properties");
		device.setProperty("capacityKiB", Integer.toString(capacityKiB));
		write("device.properties", device);
	}

	/** Writes a file, which takes maxSize bytes of the flash, twice that for a fail-safe file. */
	public void writeFile(String name, byte[] content, int maxSize, boolean failSafe, Progress progress)
			throws IOException, InterruptedException {
		if (content.length > maxSize)
			throw new IOException(name + " has " + content.length + " bytes, more than its maximum size of " + maxSize + ".");
		Properties files = read("files.properties");
		files.remove(name);
		long used = files.values().stream().mapToLong(v -> Long.parseLong((String) v)).sum();
		long allocation = (long) maxSize * (failSafe ? 2 : 1);
		long capacity = Long.parseLong(read("device.properties").getProperty("capacityKiB", "" + DEFAULT_CAPACITY_KIB)) * 1024;
		if (used + allocation > capacity)
			throw new IOException("No room for " + name + ": " + allocation + " bytes wanted, " + (capacity - used) + " free.");
		transfer(content.length, progress);
		Path file = folder.resolve("fs" + (name.startsWith("/") ? name : "/" + name)).normalize();
		if (!file.startsWith(folder.resolve("fs")))
			throw new IOException("Invalid file name " + name);
		Files.createDirectories(file.getParent());
		Files.write(file, content);
		files.setProperty(name, Long.toString(allocation));
		write("files.properties", files);
	}

	/** Applies a service pack bundle; it is kept as /sys/servicepack.ucf. */
	public void applyServicePack(String bundleName, byte[] bundle, Progress progress) throws IOException, InterruptedException {
		if (bundle.length == 0)
			throw new IOException(bundleName + " is not a service pack bundle.");
		transfer(bundle.length, progress);
		Files.createDirectories(folder.resolve("fs/sys"));
		Files.write(folder.resolve("fs/sys/servicepack.ucf"), bundle);
		CRC32 crc = new CRC32();
		crc.update(bundle);
		Properties device = read("device.properties");
		device.setProperty("servicePack", bundleName + " (CRC32 " + Long.toHexString(crc.getValue()) + ")");
		write("device.properties", device);
	}

	/** The device's versions, from what it was given. */
	public String getVersion() throws IOException {
		Properties device = read("device.properties");
		return "SimpleLink device on " + port + ": service pack " + device.getProperty("servicePack", "none")
				+ ", serial flash " + device.getProperty("capacityKiB", "" + DEFAULT_CAPACITY_KIB) + " KB with "
				+ read("files.properties").size() + " files";
	}

	private static void transfer(int total, Progress progress) throws InterruptedException {
		for (int done = 0; done < total;) {
			int block = Math.min(4096, total - done);
			Thread.sleep(block * 1000L / BYTES_PER_SECOND);
			done += block;
			progress.written(done, total);
		}
	}
}
