package de.daltatra.client.base;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Test helper: remembers the run folder (the working folder) and puts it back after a test. */
public class RunFolder {
	final Path root = Paths.get("").toAbsolutePath();
	final Map<Path, byte[]> files = new HashMap<Path, byte[]>();

	public RunFolder() throws IOException {
		for (Path p : walk())
			files.put(p, Files.isDirectory(p) ? null : Files.readAllBytes(p));
	}

	List<Path> walk() throws IOException {
		try (Stream<Path> s = Files.walk(root)) {
			return s.filter(p -> !p.equals(root)).collect(Collectors.toList());
		}
	}

	/** Deletes what the test added and writes back what it changed. */
	public void restore() throws IOException {
		List<Path> now = walk();
		now.sort(Comparator.comparing(Path::getNameCount).reversed());
		for (Path p : now)
			if (!files.containsKey(p))
				Files.deleteIfExists(p);
		for (Map.Entry<Path, byte[]> e : files.entrySet())
			if (e.getValue() != null && (!Files.exists(e.getKey()) || !Arrays.equals(e.getValue(), Files.readAllBytes(e.getKey()))))
			{
				Files.createDirectories(e.getKey().getParent());
				Files.write(e.getKey(), e.getValue());
			}
	}
}
