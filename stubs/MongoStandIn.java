/*
 * A stand-in for a MongoDB server, for machines where none can be installed. It serves the
 * in-memory mongo-java-server on 127.0.0.1:27017 and loads test.addr from addr.json, one record
 * a line, until it is stopped.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;

public class MongoStandIn {
	public static void main(String[] args) throws Exception {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 27017);
		List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
		MongoClient client = new MongoClient("127.0.0.1", 27017);
		MongoCollection<Document> collection = client.getDatabase("test").getCollection("addr");
		for(String line : lines){
			collection.insertOne(Document.parse(line));
		}
		client.close();
		System.out.println("MongoDB stand-in ready on 127.0.0.1:27017, test.addr holds " + lines.size() + " records");
		Thread.currentThread().join();
	}
}
