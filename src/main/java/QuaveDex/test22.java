/*
 * Guesses which province an address belongs to, using the place hierarchy stored in the local
 * MongoDB "addr" collection. main reads a suffix list from the "houzhui" resource and loads every
 * record. For each record it strips suffixes from the five level names and builds a chain of
 * AddrNode objects from province down to village. It indexes those nodes in the static maps and
 * gives the nameMap keys to the shared WordExtractor. getProvince only works after main has filled
 * these statics. It matches words in the text and narrows the candidate nodes until all of them
 * carry one sss value.
 */
package QuaveDex;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;

import org.bson.Document;
import org.json.JSONObject;

public class test22 {
	
	
	/**
	 * Keyed by node.name; in main that is the suffix-stripped name passed when the node was built.
	 */
	public static HashMap<String,HashSet<AddrNode>> nodeMap = new HashMap<String,HashSet<AddrNode>>();
	/**
	 * Keyed by the raw field value from the record, so an exact full-name match finds its nodes
	 * directly.
	 */
	public static HashMap<String,HashSet<AddrNode>> nodeMap2 = new HashMap<String,HashSet<AddrNode>>();
	/**
	 * Maps a raw name, or a suffix-stripped form of it, to the stripped names it can stand for;
	 * its keys become the extractor's dictionary.
	 */
	public static HashMap<String,HashSet<String>> nameMap = new HashMap<String,HashSet<String>>();
	
	/**
	 * nameCache maps raw name to stripped name, so a repeated name skips the suffix scan while
	 * loading.
	 */
	public static HashMap<String,String> nameCache = new HashMap<String,String>();
	
	public static WordExtractor we = new WordExtractor();
	
	public static void main(String[] args) throws IOException {
		long stime = System.currentTimeMillis();
		System.out.println("Start init");
		URL fpath = test22.class.getResource("houzhui");
		Scanner scn = new Scanner(fpath.openStream(), "utf-8");
		ArrayList<String> hzs = new ArrayList<String>();
		while(scn.hasNext()) {
			String line = scn.nextLine();
			// Spaces are removed and duplicates skipped, so each suffix appears once.
			line = line.replaceAll(" ", "").replaceAll("\n", "");
			if(line.length() > 0 && !hzs.contains(line))
				hzs.add(line);
		}
		scn.close();
		// longest suffixes first
		Collections.sort(hzs,new Comparator<String>() {
			
			@Override
			public int compare(String o1, String o2) {
				// Longest first, so getAddr strips the longest matching suffix: when a 3-char and
				// a 2-char suffix both match, the 3-char one wins.
				return o2.length() - o1.length();
			}
		});
		
		System.out.println("init1 done!");
		
		
		MongoClientURI uri1 = new MongoClientURI("mongodb://localhost:27017");
	    MongoClient mongoClient1 = new MongoClient(uri1);
	    MongoDatabase database1 = mongoClient1.getDatabase("test");
	    MongoCollection<Document> addrCollection1 = database1.getCollection("addr");
	    MongoCursor<Document> cursor = addrCollection1.find().iterator();
	    int readDone = 0;
	    while(cursor.hasNext()) {
	    	readDone += 1;
	    	if(readDone % 10000 == 0)
	    		System.out.println("Loading " + readDone);
	    	Document d = cursor.next();
	    	// This value is stored on the province node as sss, and getProvince returns it.
	    	String sss = d.getString("所属省");
			
	    	// The stripped names must exist before the node chain below can be built from them.
	    	String sc = test22.addNames(d.getString("村"), hzs);
	    	String sz = test22.addNames(d.getString("镇"), hzs);
	    	String sq = test22.addNames(d.getString("区"), hzs);
	    	String sh = test22.addNames(d.getString("市"), hzs);
	    	String ss = test22.addNames(d.getString("省"), hzs);
	    	
	    	// One province node is shared by every record with that name; each lower level hangs
	    	// off its parent.
	    	AddrNode ns = getProvinceNode(ss,sss);
	    	AddrNode nh = ns.addNode(sh,"市");
	    	AddrNode nq = nh.addNode(sq,"区");
	    	AddrNode nz = nq.addNode(sz,"镇");
	    	AddrNode nc = nz.addNode(sc,"村");
	    	
	    	addToNodeMap(ns,d);
	    	addToNodeMap(nh,d);
	    	addToNodeMap(nq,d);
	    	addToNodeMap(nz,d);
	    	addToNodeMap(nc,d);
	    	addToNodeMap2(ns, d.getString("省"));
	    	addToNodeMap2(nh, d.getString("市"));
	    	addToNodeMap2(nq, d.getString("区"));
	    	addToNodeMap2(nz, d.getString("镇"));
	    	addToNodeMap2(nc, d.getString("村"));

	    	// also link each level directly to its deeper descendants
	    	ns.addNode(nq);ns.addNode(nz);ns.addNode(nc);
	    	nh.addNode(nz);nh.addNode(nc);
	    	nq.addNode(nc);
	    	
	    }
	    mongoClient1.close();
	    System.out.println("init2 done!");
	    
	    // The cache only speeds up loading and is not read after this point.
	    nameCache.clear();

	        
	    // Each dictionary entry is a one-element list holding {"word": name}.
	    HashMap<String,ArrayList<JSONObject>> dictMap = new HashMap<String,ArrayList<JSONObject>>();
	    for(String key:nameMap.keySet()) {
	    	dictMap.put(key, new ArrayList<JSONObject>());
	    	JSONObject obj = new JSONObject();
	    	obj.put("word", key);
	    	dictMap.get(key).add(obj);
	    }
	    
	    we.add(dictMap);
	    System.out.println(getProvince("桃源镇杏花村12号"));
	    System.out.println(getProvince("江苏省常州市"));
	    System.out.println(System.currentTimeMillis() - stime);
		
	}
	
	public static String getProvince(String text) {
		// Each pair is a start and end index into text, as used by substring.
		ArrayList<int[]> arrs = we.extract(text);
		HashSet<AddrNode> addrs = new HashSet<AddrNode>();
		for(int[] pair:arrs) {
			String name1 = text.substring(pair[0],pair[1]);
			// The first matched word seeds the candidates; each later word keeps only children of
			// the current candidates whose name it can stand for.
			if(addrs.size() != 0) {
				// narrow the candidates to children matching the next word
				HashSet<AddrNode> addrs2 = new HashSet<AddrNode>();
				for(AddrNode node:addrs) {
					for(String name2:nameMap.get(name1)) {
						if(node.children.containsKey(name2)) {
							for(String type:node.children.get(name2).keySet()) {
								for(AddrNode node2:node.children.get(name2).get(type))
									addrs2.add(node2);
							}
						}
					}
					
				}
				addrs = addrs2;
			}else {
				// A raw-name hit in nodeMap2 is used as is; otherwise every alias in nameMap is
				// expanded through nodeMap.
				if(!nodeMap2.containsKey(name1)) {
					for(String name2:nameMap.get(name1))
						addrs.addAll(nodeMap.get(name2));
				}else {
					addrs.addAll(nodeMap2.get(name1));
				}
			}
		
			if(addrs.size() == 0)
				break;
			HashSet<String> pros = new HashSet<String>();
			for(AddrNode node:addrs)
				pros.add(node.sss);
			// Returns as soon as the candidates agree. For example, if the first word matches
			// nodes with sss A and B, and the second keeps only children whose sss is A, the
			// result is A.
			if(pros.size() == 1)
				return pros.iterator().next();
		}
		
		// Reached when no word matched or no unique province emerged.
		return "未识别";
	}
	
	public static void addToNodeMap2(AddrNode node,String name) {
		if(!nodeMap2.containsKey(name)) {
			nodeMap2.put(name, new HashSet<AddrNode>());
		}
		nodeMap2.get(name).add(node);
	}
	
	public static void addToNodeMap(AddrNode node, Document d) {
		if(!nodeMap.containsKey(node.name)) {
			nodeMap.put(node.name, new HashSet<AddrNode>());
		}
		// The set already ignores a node added twice under the same name.
		if(nodeMap.get(node.name).contains(node)) {
			
		}
		nodeMap.get(node.name).add(node);
	}
	
	/**
	 * Reuses an existing "省" node stored under this name, so sss comes from whichever record first
	 * created it.
	 */
	public static AddrNode getProvinceNode(String name,String sss) {
		if(!nodeMap.containsKey(name)) {
			nodeMap.put(name, new HashSet<AddrNode>());
			AddrNode node = new AddrNode(name, "省",sss);
	    	nodeMap.get(name).add(node);
	    	return node;
		}
	    for(AddrNode node:nodeMap.get(name)) {
	    	if(node.type.equals("省"))
	    		return node;
	    }
	    AddrNode node = new AddrNode(name, "省",sss);
    	nodeMap.get(name).add(node);
    	return node;
	}
	
	/**
	 * Aliases are registered only the first time a raw name is seen, because later calls return
	 * from the cache.
	 */
	public static String addNames(String name,ArrayList<String> hzs) {
		if(nameCache.containsKey(name))
			return nameCache.get(name);
		String name2 = getAddr(name,hzs);
		
		if(!nameMap.containsKey(name)) {
			nameMap.put(name, new HashSet<String>());
		}
		nameMap.get(name).add(name2);
		nameCache.put(name, name2);
		
		// register every suffix-stripped form as an alias of the name
		for(String hz:hzs) {
			// At least two characters must remain after stripping.
			if(name.endsWith(hz) && name.length() >= hz.length() + 2) {
				String name3 = name.substring(0,name.length() - hz.length());
				if(!nameMap.containsKey(name3)) {
					nameMap.put(name3, new HashSet<String>());
				}
				nameMap.get(name3).add(name2);
			}
		}
		return name2;
	}
	
	public static String getAddr(String key,ArrayList<String> hzs) {
		for(String hz:hzs) {
			// A 4-char key with a 3-char suffix is left whole, since 4 < 3 + 2; the first suffix
			// that fits is the longest one.
			if(key.endsWith(hz) && key.length() >= hz.length() + 2)
				return key.substring(0,key.length() - hz.length());
		}
		return key;
	}
}
