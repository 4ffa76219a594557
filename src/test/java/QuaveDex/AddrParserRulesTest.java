/*
 * Checks two things against the test.addr data served by an in-process mongo that starts once for
 * the class: AddrParser's static suffix stripping and its getProvince lookup. getProvince is
 * expected to return a list whose first element is the marker 已识别 or 未识别, followed by zero or more
 * provinces.
 */
package QuaveDex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import de.bwaldvogel.mongo.MongoServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AddrParserRulesTest {
	static MongoServer server;
	static AddrParser parser;
	
	@BeforeClass
	public static void load() throws Exception {
		// The server is bound first so that the parser, which points at localhost:27017, finds
		// test.addr already loaded.
		server = TestMongo.start();
		parser = new AddrParser("mongodb://localhost:27017", "test", "addr");
	}
	
	@AfterClass
	public static void stop(){
		// Frees port 27017 so the next test class's TestMongo.start can bind it again.
		server.shutdownNow();
	}
	
	@Test
	public void getAddrStripsTheLongestSuffixAndKeepsTwoCharacters(){
		ArrayList<String> hzs = new ArrayList<String>(Arrays.asList("街道办事处", "办事处", "区"));
		// The longest matching suffix, 街道办事处, is expected to go, which leaves 城关.
		assertEquals("城关", AddrParser.getAddr("城关街道办事处", hzs));
		// Stripping 区 would leave one character, so the name is expected back whole.
		assertEquals("东区", AddrParser.getAddr("东区", hzs));
	}
	
	@Test
	public void getProvinceNeedsOneProvinceFromAPlaceAboveTheVillage(){
		ArrayList<String> both = parser.getProvince("东升村");
		assertEquals("未识别", both.get(0));
		// The order of the provinces after the marker is not fixed, so they are compared as sets.
		assertEquals(new HashSet<String>(Arrays.asList("江苏", "浙江")), new HashSet<String>(both.subList(1, both.size())));
		assertEquals(Arrays.asList("未识别", "江苏"), parser.getProvince("杏花村"));
		// A place above the village (南京) is expected to narrow the village to one province and
		// mark it 已识别.
		assertEquals(Arrays.asList("已识别", "江苏"), parser.getProvince("家住南京东升村"));
		assertEquals(Arrays.asList("未识别"), parser.getProvince("你好"));
		assertEquals(Arrays.asList("未识别"), parser.getProvince("杭州路"));
	}
	
	@Test
	public void getProvinceReadsZhabeiAsJinganAndYuhuataiAsYuhua(){
		assertEquals(Arrays.asList("已识别", "上海"), parser.getProvince("闸北区"));
		assertEquals(Arrays.asList("已识别", "江苏"), parser.getProvince("雨花台"));
		assertEquals(Arrays.asList("已识别", "江苏"), parser.getProvince("南京雨花台区"));
	}
}
