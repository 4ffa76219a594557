/*
 * Builds a place index from a MongoDB collection and uses it to decide which 所属省 value an address
 * text belongs to. The constructor normalizes each document's 省/市/区/镇/村 fields, builds a shared
 * chain of AddrNode objects, fills nameMap, nodeMap and nodeMap2, and gives every nameMap key to
 * we. getProvince only reads that state: it seeds candidates from the first known name in the text
 * and narrows them with each later one.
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

import org.bson.Document;
import org.json.JSONObject;

public class AddrParser {
	/**
	 * Maps a normalized node name to every node with that name, of any type.
	 */
	public HashMap<String, HashSet<AddrNode>> nodeMap = new HashMap<String, HashSet<AddrNode>>();
	/**
	 * Maps a raw field value, as stored in the document, to the nodes built from it, so a full
	 * name can reach its nodes directly.
	 */
	public HashMap<String, HashSet<AddrNode>> nodeMap2 = new HashMap<String, HashSet<AddrNode>>();
	/**
	 * Maps a raw or suffix-stripped form to the normalized names it may stand for; its keys also
	 * become the words given to we.
	 */
	public HashMap<String, HashSet<String>> nameMap = new HashMap<String, HashSet<String>>();
	public HashMap<String, String> nameCache = new HashMap<String, String>();
	public WordExtractor we = new WordExtractor();
	
	public AddrParser(String uri, String dbname, String coname) throws IOException{
		System.out.println("Start init");
		URL fpath = test22.class.getResource("houzhui");
		java.util.Scanner scn = new java.util.Scanner(fpath.openStream(), "utf-8");
		
		ArrayList<String> hzs = new ArrayList<String>();
		while(scn.hasNext()){
			String line = scn.nextLine();
			line = line.replaceAll(" ", "").replaceAll("\n", "");
			if(line.length() > 0 && !hzs.contains(line)){
				hzs.add(line);
			}
		}
		scn.close();
		
		// Longest suffixes first
		Collections.sort(hzs, new Comparator<String>() {
			public int compare(String o1, String o2) {
				// getAddr stops at the first suffix that fits, so a longer suffix must be tried
				// before a shorter one that ends it; Collections.sort is stable, so equal lengths
				// keep file order.
				return o2.length()-o1.length();
			}
		});
		
		System.out.println("init1 done!");
		MongoClientURI connectionString = new MongoClientURI(uri);
        MongoClient mongoClient = new MongoClient(connectionString);
        MongoDatabase database = mongoClient.getDatabase(dbname);
        
        MongoCollection<Document> collection = database.getCollection(coname);
        MongoCursor<Document> cursor = collection.find().iterator();
        int readDone = 0;
        while (cursor.hasNext()) {
        	readDone++;
        	if(readDone%10000 == 0){
        		System.out.println("Loading "+readDone);
        	}
        	
            Document d = cursor.next();
            
            // Only a newly created province node takes this value; lower nodes copy their parent's
            // sss, so a whole chain carries the sss of the document that first made its province.
            String sss = d.getString("所属省");
            
            String sc = d.getString("村");
            String sz = d.getString("镇");
            String sq = d.getString("区");
            String sh = d.getString("市");
            String ss = d.getString("省");
            
            sc = addNames(sc, hzs);
            sz = addNames(sz, hzs);
            sq = addNames(sq, hzs);
            sh = addNames(sh, hzs);
            ss = addNames(ss, hzs);
            
            if(sq.equals("雨花台")){
            	sq = "雨花";
            	if(nameMap.containsKey("雨花台")){
            		nameMap.put("雨花台", new HashSet<String>());
            	}
            	nameMap.get("雨花台").add("雨花");
            	nameMap.get(d.getString("区")).add("雨花");
            }
            
            AddrNode ns, nh, nq, nz, nc;
            // Each level is reused when the same name and type already sit under the parent, while
            // equal names under different parents stay separate nodes.
            ns = getProvinceNode(ss, sss);
            nh = ns.addNode(sh, "市");
            nq = nh.addNode(sq, "区");
            nz = nq.addNode(sz, "镇");
            nc = nz.addNode(sc, "村");
            
            addToNodeMap(ns, d);
            addToNodeMap(nh, d);
            addToNodeMap(nq, d);
            addToNodeMap(nz, d);
            addToNodeMap(nc, d);
            
            addToNodeMap2(ns, d.getString("省"));
            addToNodeMap2(nh, d.getString("市"));
            addToNodeMap2(nq, d.getString("区"));
            addToNodeMap2(nz, d.getString("镇"));
            addToNodeMap2(nc, d.getString("村"));
            
            if(d.getString("区").equals("雨花台区")){
            	addToNodeMap2(nq, "雨花区");
            }
            
            // These shortcut links also make districts, towns and villages direct children of the
            // province, towns and villages children of the city, and villages children of the
            // district, so narrowing can skip levels.
            ns.addNode(nq);
            ns.addNode(nz);
            ns.addNode(nc);
            nh.addNode(nz);
            nh.addNode(nc);
            nq.addNode(nc);
        }
        
        mongoClient.close();
        System.out.println("init2 done!");
        
        nameCache.clear();
        HashMap<String, ArrayList<JSONObject>> dictMap = new HashMap<String, ArrayList<JSONObject>>();
        for(String key : nameMap.keySet()){
        	dictMap.put(key, new ArrayList<JSONObject>());
        	JSONObject obj = new JSONObject();
        	obj.put("word", key);
        	dictMap.get(key).add(obj);
        }
        
        we.add(dictMap);
	}
	
	public ArrayList<String> getProvince(String text){
		// Spaces and tabs are removed, and 闸北 is rewritten to 静安, both as 闸北区 anywhere and as a
		// bare leading 闸北.
		text = text.replaceAll(" ", "").replaceAll("\t", "");
		text = text.replaceAll("闸北区", "静安区");
		if(text.startsWith("闸北")){
			text = "静安"+text.substring(2);
		}
		ArrayList<String> result = new ArrayList<String>();
		// Each pair is used as the start and end offsets of one match in the normalized text.
		ArrayList<int[]> arrs = we.extract(text);
		
		HashSet<AddrNode> addrs = new HashSet<AddrNode>();
		int cvalue = 0;
		
		for(int i=0; i<arrs.size(); i++){
			int[] pair = arrs.get(i);
			int[] pair2 = null;
			if(arrs.size() > i+1){
				pair2 = arrs.get(i+1);
			}
			String matchName = text.substring(pair[0], pair[1]);
			
			// When the character right after a match is 局, 路 or 巷 and the next match does not
			// start there, that character joins the name; for example, a match over AB in AB路
			// becomes AB路, which then counts only if nameMap knows it.
			if(text.length() > pair[1]){
				if(text.charAt(pair[1]) == '局' || text.charAt(pair[1]) == '路' || text.charAt(pair[1]) == '巷'){
					if(pair2 == null || pair2[0] != pair[1]){
						matchName = text.substring(pair[0], pair[1]+1);
					}
				}
			}

			// Narrow the candidates down with each further match
			if(nameMap.containsKey(matchName)){
				// A later match keeps only those children of current candidates whose name is one
				// of matchName's normalized forms, of any type.
				if(addrs.size() != 0){
					HashSet<AddrNode> addrs2 = new HashSet<AddrNode>();
					for(AddrNode n : addrs){
						for(String ch : nameMap.get(matchName)){
							if(n.children.containsKey(ch)){
								for(String ttype : n.children.get(ch).keySet()){
									for(AddrNode n2 : n.children.get(ch).get(ttype)){
										addrs2.add(n2);
									}
								}
							}
						}
					}
					addrs = addrs2;
				}
				else{
					// The first match prefers exact raw values from nodeMap2 and otherwise unions
					// nodeMap over every normalized form.
					if(!nodeMap2.containsKey(matchName)){
						for(String ch : nameMap.get(matchName)){
							addrs.addAll(nodeMap.get(ch));
						}
					}
					else{
						addrs.addAll(nodeMap2.get(matchName));
					}
				}
				
				if(addrs.size() == 0){
					break; //不可能有结果的
				}

				cvalue++;
				boolean nzc = false;
				HashSet<String> pros = new HashSet<String>();
				for(AddrNode n : addrs){
					if(!(n.type.equals("村") || n.type.equals("镇"))){
						nzc = true;
					}
					pros.add(n.sss);
				}
				if(pros.size()==1){
					// A single sss is accepted at once from the second counted match on; a first
					// match is accepted only if it starts at offset 0 and some candidate has a
					// type other than 村 and 镇.
					if(cvalue !=1 || (nzc && pair[0] <= 0)){
						result.add("已识别");
						result.add(pros.iterator().next());
						return result;
					}
				}
			}
		}
		
		// Otherwise the result is 未识别 followed by each distinct sss of the last candidate set, in
		// HashSet order.
		result.add("未识别");
		HashSet<String> pros = new HashSet<String>();
		for(AddrNode n : addrs){
			pros.add(n.sss);
		}
		for(String key : pros){
			result.add(key);
		}
		return result;
	}
	
	public void addToNodeMap2(AddrNode n, String name){
		if(!nodeMap2.containsKey(name)){
			nodeMap2.put(name, new HashSet<AddrNode>());
		}
		nodeMap2.get(name).add(n);
	}
	
	public void addToNodeMap(AddrNode n, Document d){
		if(!nodeMap.containsKey(n.name)){
			nodeMap.put(n.name, new HashSet<AddrNode>());
		}
		nodeMap.get(n.name).add(n);
	}
	
	/**
	 * nodeMap entries mix types, so the 省 node is found by type and created when the name is new
	 * or has no 省 node yet.
	 */
	public AddrNode getProvinceNode(String name, String sss){
        if(!nodeMap.containsKey(name)){
        	nodeMap.put(name, new HashSet<AddrNode>());
        	
        	AddrNode ns = new AddrNode(name, "省", sss);
        	nodeMap.get(name).add(ns);
        	
        	return ns;
        }
        else{
        	for(AddrNode n : nodeMap.get(name)){
        		if(n.type.equals("省")){
        			return n;
        		}
        	}
        }
        
        AddrNode ns = new AddrNode(name, "省", sss);
    	nodeMap.get(name).add(ns);
    	
    	return ns;
	}
	
	/**
	 * Example with suffixes CD and D: ABCD normalizes to AB, and nameMap maps ABCD, AB and ABC all
	 * to AB.
	 */
	public String addNames(String name, ArrayList<String> hzs){
		if(nameCache.containsKey(name)){
			return nameCache.get(name);
		}
		String name2 = getAddr(name, hzs);
		if(!nameMap.containsKey(name)){
			nameMap.put(name, new HashSet<String>());
		}
		nameMap.get(name).add(name2);
		nameCache.put(name, name2);
		
		for(String hz : hzs){
			if(name.endsWith(hz) && name.length()>= hz.length()+2){
				String name3 = name.substring(0,name.length()-hz.length());
				if(!nameMap.containsKey(name3)){
					nameMap.put(name3, new HashSet<String>());
				}
				nameMap.get(name3).add(name2);
			}
		}
		return name2;
	}
	
	/**
	 * Strips only the first fitting suffix, and only if at least two characters remain; with
	 * suffix BC, ABC stays ABC.
	 */
	public static String getAddr(String key, ArrayList<String> hzs) {
            for(String hz : hzs){
                    if(key.endsWith(hz) && key.length() >= hz.length()+2){
                            return key.substring(0, key.length()-hz.length());
                    }
            }
            return key;
	}
	
	public static void main(String[] args) throws IOException {
		AddrParser parser = new AddrParser("mongodb://localhost:27017", "test", "addr");
		for(String text : args){
			System.out.println(parser.getProvince(text));
		}
	}

}
