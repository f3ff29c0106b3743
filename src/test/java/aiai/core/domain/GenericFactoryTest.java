/*
 * Writes a small MglCompliant source file into a temporary directory and gives GenericFactory a
 * definition whose classFile points at it. describeMe returns "tiny " followed by the config's
 * "class" entry, so the expected string shows that the made object went through init with this
 * same map.
 */
package aiai.core.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import aiai.core.MglCompliant;

/**
 * A definition whose "classFile" names Java source: compiled at run time and made.
 */
class GenericFactoryTest
{
	@Test
	void classFileIsCompiledAndLoaded(@TempDir Path dir) throws Exception
	{
		Path source = dir.resolve("Tiny.java");
		Files.writeString(source, String.join("\n", "package made;",
				"public class Tiny implements aiai.core.MglCompliant {",
				"  private Object config;",
				"  public void init(Object resolver, Object config) { this.config = config; }",
				"  public String describeMe() { return \"tiny \" + ((java.util.Map<?, ?>) config).get(\"class\"); }",
				"  public java.util.Map<String, Object> mglDefaults() { return null; }",
				"}"));
		Map<String, Object> json = Map.of("class", "made.Tiny", "classFile", source.toString());
		MglCompliant made = GenericFactory.instance(null, json, null);
		assertEquals("tiny made.Tiny", made.describeMe());
	}
}
