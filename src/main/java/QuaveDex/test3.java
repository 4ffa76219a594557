/*
 * Labels each address in ./data/address.csv with a province and writes the results to
 * ./data/output.csv. main first reads every record of the local "addr" collection. It maps each
 * field value, and trimmed forms of it, to the set of 所属省 values seen with it. It builds a
 * WordExtractor dictionary from the same names. getProvince keeps the longest non-overlapping
 * matches and reads them left to right, intersecting province sets until one remains.
 */
package QuaveDex;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;

import org.bson.Document;
import org.json.JSONObject;

public class test3 {
	/**
	 * Maps a place name to the 所属省 values of all records that contain it.
	 */
	static HashMap<String,HashSet<String>> map1 = new HashMap<String,HashSet<String>>();
	/**
	 * Extractor dictionary: each name gets one {"word": name} entry, added only once.
	 */
	static HashMap<String,ArrayList<JSONObject>> map2 = new HashMap<String,ArrayList<JSONObject>>();
	static WordExtractor we;
	
	public static void main(String[] args) throws FileNotFoundException, UnsupportedEncodingException {
		MongoClientURI uri2 = new MongoClientURI("mongodb://localhost:27017");
	    MongoClient mongoClient2 = new MongoClient(uri2);
	    MongoDatabase database2 = mongoClient2.getDatabase("test");
	    MongoCollection<Document> addrCollection2 = database2.getCollection("addr");
	    MongoCursor<Document> cursor = addrCollection2.find().iterator();
	    while(cursor.hasNext()) {
	    	Document d = cursor.next();
			
	    	String ss = d.getString("所属省");
			// Every field except 所属省 and _id is treated as a place name.
			for(String key:d.keySet()) {
				if(key.equals("所属省") || key.equals("_id"))
					continue;
				String val = d.getString(key);
				// Drops these 3-char endings, so a 6-char value becomes 3 chars.
				if(val.endsWith("办事处") || val.endsWith("居委会") || val.endsWith("村委会")) {
					val = val.substring(0,val.length() - 3);
				}
				// Empty and single-char names are not indexed.
				if(val.length() <= 1)
					continue;
				if(!map1.containsKey(val))
					map1.put(val, new HashSet<String>());
				map1.get(val).add(ss);
				if(!map2.containsKey(val)) {
					map2.put(val, new ArrayList<JSONObject>());
					JSONObject obj = new JSONObject();
			    	obj.put("word", val);
			        map2.get(val).add(obj);
				}
				// Also indexes the form without a final level character, e.g. a 3-char name ending
				// in 市 is stored under its first 2 chars too.
				if(val.length() > 2 && (val.endsWith("省") || val.endsWith("市") || val.endsWith("区") || val.endsWith("县") || val.endsWith("镇"))) {
					val = val.substring(0,val.length() - 1);
					if(!map1.containsKey(val))
						map1.put(val, new HashSet<String>());
					map1.get(val).add(ss);
					if(!map2.containsKey(val)) {
						map2.put(val, new ArrayList<JSONObject>());
						JSONObject obj = new JSONObject();
				    	obj.put("word", val);
				        map2.get(val).add(obj);
					}
				}
			}
	    }
	    mongoClient2.close();
	    // The extractor is built only after every name has been collected.
	    we = new WordExtractor();
	    we.add(map2);
	    
	    Scanner sc = new Scanner(new File("./data/address.csv"),"UTF-8");
	    PrintStream ps = new PrintStream(new FileOutputStream(new File("./data/output.csv")),true,"utf-8");
	    while(sc.hasNext()) {
	    	String line = sc.nextLine();
	    	String[] arr = line.split(",");
	    	// Short rows still produce one output line, keeping output rows aligned with input
	    	// rows.
	    	if(arr.length < 4) {
	    		ps.println((arr.length > 2 ? arr[2] : "") + ",,");
	    		continue;
	    	}
	    	String addr = arr[3];
	    	if(addr == null || addr.length() == 0) {
	    		ps.println(arr[2] + ",,");
	    		continue;
	    	}
	    	String res = getProvince(addr);
	    	ps.println(arr[2] + "," + addr + "," + res);
	    }
	    sc.close();
	    ps.close();
	}
	
	public static String getProvince(String text) {
		// The matches may overlap, hence the sorting and filtering below.
		ArrayList<int[]> arrs = we.extractAll(text);
		// by start ascending, longer match first at the same start
		Collections.sort(arrs, new Comparator<int[]>() {
			@Override
			public int compare(int[] first, int[] second) {
				if(first[0] != second[0])
					return first[0] - second[0];
				return second[1] - first[1];
				
			}
		});
		// idxMap marks covered positions, so a match starting inside an accepted one is dropped.
		// For example, [0,3], [0,2] and [1,4] keep only [0,3].
		HashMap<Integer,Integer> startMap = new HashMap<Integer,Integer>();
		HashMap<Integer,Integer> idxMap = new HashMap<Integer,Integer>();
		for(int[] pair:arrs) {
			if(!idxMap.containsKey(pair[0])) {
				startMap.put(pair[0], pair[1]);
				for(int i = pair[0];i < pair[1];++i)
					idxMap.put(i, pair[0]);
			}
		}
		ArrayList<String> res = new ArrayList<String>();
		for(int i = 0;i < text.length();++i) {
			if(!startMap.containsKey(i))
				continue;
			// A match is skipped when the next character is 街 or 路, so a street or road name is
			// not read as a place.
			if(!(text.length() == startMap.get(i) || validChar(text.charAt(startMap.get(i)))))
				continue;
			String addr = text.substring(i,startMap.get(i));
			// The first known name seeds the candidate provinces and each later one intersects
			// them. One survivor is returned; an empty intersection gives 未识别.
			if(map1.containsKey(addr)) {
				if(res.size() != 0) {
					HashSet<String> res2 = map1.get(addr);
					ArrayList<String> res3 = new ArrayList<String>();
					for(String addr2:res) {
						if(res2.contains(addr2)) {
							res3.add(addr2);
						}
					}
					res = res3;
					if(res.size() == 1)
						return res.get(0);
					if(res.size() == 0)
						return "未识别";
				}else {
					res.addAll(map1.get(addr));
					if(res.size() == 1)
						return res.get(0);
					if(res.size() == 0)
						return "未识别";
				}
			}
			
		}
		
		return "未识别";
	}
	
	/**
	 * Only 街 and 路 are rejected as the character following a match.
	 */
	public static boolean validChar(char c) {
		if(c == '街' || c == '路')
			return false;
		return true;
	}
}
