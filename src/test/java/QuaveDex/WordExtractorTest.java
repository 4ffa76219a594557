/*
 * Builds small tries from word lists and renders the match pairs back into text, checking
 * longest-match extraction against all-overlap extraction.
 */
package QuaveDex;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class WordExtractorTest {
	/**
	 * Joins the matched substrings with spaces; an empty match list gives "".
	 */
	static String matches(ArrayList<int[]> arrs, String text){
		String result = "";
		for(int[] pair : arrs){
			result += text.substring(pair[0], pair[1])+" ";
		}
		return result.trim();
	}
	
	static WordExtractor extractor(String... words){
		HashMap<String, ArrayList<JSONObject>> dictMap = new HashMap<String, ArrayList<JSONObject>>();
		for(String word : words){
			// add reads only the keys, so empty lists are enough as values.
			dictMap.put(word, new ArrayList<JSONObject>());
		}
		WordExtractor we = new WordExtractor();
		we.add(dictMap);
		return we;
	}
	
	@Test
	public void extractTakesTheLongestWordAndSkipsTheRest(){
		WordExtractor we = extractor("南京", "南京市", "市江", "江宁区");
		// At 南, the walk passes 南京 and ends at 南京市, giving [1,4]; the scan resumes at 江 and finds
		// [4,7], so 市江 is never tried.
		assertEquals("南京市 江宁区", matches(we.extract("住南京市江宁区1号"), "住南京市江宁区1号"));
		// 江宁 is only a prefix of 江宁区, and no node on its path is a word.
		assertEquals("", matches(we.extract("江宁"), "江宁"));
	}
	
	@Test
	public void extractAllReportsOverlappingMatches(){
		WordExtractor we = extractor("南京", "南京市", "市江", "江宁区");
		// Matches come out in order of their end index: 3, 4, 5, 7.
		assertEquals("南京 南京市 市江 江宁区", matches(we.extractAll("住南京市江宁区"), "住南京市江宁区"));
	}
}
