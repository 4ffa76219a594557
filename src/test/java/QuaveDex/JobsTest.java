/*
 * Runs each program's main with System.out captured into a buffer, then checks the printed lines
 * and, for test3, the CSV file it writes. The mongo server starts once for the class, while
 * capture and restore wrap every single test.
 */
package QuaveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.bwaldvogel.mongo.MongoServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each program's main against test.addr as stubs/addr.json loads it.
 */
public class JobsTest {
	static MongoServer server;
	/**
	 * Saved per instance; JUnit 4 builds a new instance for each test, so restore puts the real
	 * stream back even after a failed assertion.
	 */
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	@BeforeClass
	public static void start() throws Exception {
		server = TestMongo.start();
	}
	
	@AfterClass
	public static void stop(){
		server.shutdownNow();
	}
	
	@Before
	public void capture(){
		// Autoflush puts every println in the buffer, and UTF-8 matches the decoding in lines(),
		// so the Chinese text compares equal.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}
	
	@After
	public void restore(){
		System.setOut(stdout);
	}
	
	List<String> lines(){
		// Each printed line is compared whole, so any extra text on a line makes contains and
		// frequency miss it.
		return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
	}
	
	@Test
	public void test22PrintsJiangsuForBothSamples() throws Exception {
		test22.main(new String[0]);
		// Both samples must print 江苏 on a line of its own.
		assertEquals(2, Collections.frequency(lines(), "江苏"));
	}
	
	@Test
	public void addrParserTestPrintsTheProvinceOfNanjingDongsheng() throws Exception {
		AddrParserTest.main(new String[0]);
		assertTrue(lines().contains("江苏"));
		// Besides main, a fresh instance is also queried directly and must return a plain province
		// string.
		assertEquals("江苏", new AddrParserTest("mongodb://localhost:27017", "test", "addr").getProvince("南京雨花台区"));
	}
	
	@Test
	public void addrParserPrintsEachArgumentsProvince() throws Exception {
		AddrParser.main(new String[]{"江苏省常州市金坛区"});
		assertTrue(lines().contains("[已识别, 江苏]"));
	}
	
	@Test
	public void test3WritesOneRowPerAddress() throws Exception {
		test3.main(new String[0]);
		// Rows are name, address, province. An unmatched address gives 未识别, and an empty address
		// gives an empty province.
		assertEquals(Arrays.asList(
				"张三,江苏省南京市江宁区东山街道东升村,江苏",
				"李四,上海市静安区天目西路街道共和居委会,上海",
				"王五,杭州路12号,未识别",
				"赵六,,",
				",,"), Files.readAllLines(Paths.get("data/output.csv"), StandardCharsets.UTF_8));
	}
}
