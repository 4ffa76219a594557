/*
 * Represents one place in a tree whose children are indexed first by name and then by type, with
 * each pair holding a set of nodes. One addNode creates or reuses a child, and the other links an
 * existing node, so one node can sit under several parents.
 */
package QuaveDex;

import java.util.HashMap;
import java.util.HashSet;

public class AddrNode {
	public String name;
	public String type;
	public String sss;
	public HashMap<String, HashMap<String, HashSet<AddrNode>>> children = new HashMap<String, HashMap<String,HashSet<AddrNode>>>();

	public AddrNode(String name, String type, String sss) {
		super();
		this.name = name;
		this.type = type;
		this.sss = sss;
	}
	
	public String getKey(){
		return name+"##"+type;
	}
	
	public String toString(){
		return name+"##"+type+" // "+sss;
	}
	
	/**
	 * Returns the first node already stored under this name and type, or creates one that inherits
	 * this node's sss.
	 */
	public AddrNode addNode(String name, String type) {
		if(!children.containsKey(name)){
			children.put(name, new HashMap<String, HashSet<AddrNode>>());
		}
		if(!children.get(name).containsKey(type)){
			children.get(name).put(type, new HashSet<AddrNode>());
		}
		
		// Reuse an existing child with the same name and type if there is one
		for(AddrNode n : children.get(name).get(type)){
			return n;
		}
		AddrNode result = new AddrNode(name, type, this.sss);
		children.get(name).get(type).add(result);
		return result;
	}
	
	public void addNode(AddrNode n){
		
		if(!children.containsKey(n.name)){
			children.put(n.name, new HashMap<String, HashSet<AddrNode>>());
		}
		if(!children.get(n.name).containsKey(n.type)){
			children.get(n.name).put(n.type, new HashSet<AddrNode>());
		}
		
		children.get(n.name).get(n.type).add(n);
	}
}
