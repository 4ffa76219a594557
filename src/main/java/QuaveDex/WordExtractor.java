package QuaveDex;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * A character trie of dictionary words; every node is a WordExtractor. Matches are {start, end},
 * end exclusive.
 */
public class WordExtractor {
	public HashMap<Character, WordExtractor> children = new HashMap<Character, WordExtractor>();
	public boolean isWord = false;
	
	public void add(HashMap<String, ArrayList<JSONObject>> dictMap){
		for(String key : dictMap.keySet()){
			WordExtractor node = this;
			for(int i=0; i<key.length(); i++){
				if(!node.children.containsKey(key.charAt(i))){
					node.children.put(key.charAt(i), new WordExtractor());
				}
				node = node.children.get(key.charAt(i));
			}
			node.isWord = true;
		}
	}
	
	/**
	 * Left to right, the longest word starting at each position; the scan goes on after it, so
	 * matches never overlap. A position where no word starts is skipped.
	 */
	public ArrayList<int[]> extract(String text){
		ArrayList<int[]> result = new ArrayList<int[]>();
		int i = 0;
		while(i < text.length()){
			int end = -1;
			WordExtractor node = this;
			for(int j=i; j<text.length() && node.children.containsKey(text.charAt(j)); j++){
				node = node.children.get(text.charAt(j));
				if(node.isWord){
					end = j+1;
				}
			}
			if(end > 0){
				result.add(new int[]{i, end});
				i = end;
			}
			else{
				i++;
			}
		}
		return result;
	}
	
	/**
	 * Every occurrence of every word, overlapping ones included, following each match under way.
	 */
	public ArrayList<int[]> extractAll(String text){
		ArrayList<int[]> result = new ArrayList<int[]>();
		ArrayList<ExtractorInfo> infos = new ArrayList<ExtractorInfo>();
		for(int i=0; i<text.length(); i++){
			infos.add(new ExtractorInfo(this, i));
			ArrayList<ExtractorInfo> infos2 = new ArrayList<ExtractorInfo>();
			for(ExtractorInfo info : infos){
				WordExtractor next = info.we.children.get(text.charAt(i));
				if(next != null){
					if(next.isWord){
						result.add(new int[]{info.start, i+1});
					}
					infos2.add(new ExtractorInfo(next, info.start));
				}
			}
			infos = infos2;
		}
		return result;
	}
}
