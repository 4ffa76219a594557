/*
 * Starts the mongo server that the tests share and fills test.addr from stubs/addr.json, one JSON
 * document a line; the caller owns the returned server and must shut it down.
 */
package QuaveDex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.bson.Document;

/**
 * Starts an in-process mongo-java-server where the programs look, 127.0.0.1:27017, with test.addr
 * loaded from stubs/addr.json.
 */
public class TestMongo {
	public static MongoServer start() throws IOException {
		// The memory backend keeps data only while the server runs, so each start loads a fresh
		// collection.
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 27017);
		MongoClient client = new MongoClient("127.0.0.1", 27017);
		MongoCollection<Document> addr = client.getDatabase("test").getCollection("addr");
		for(String line : Files.readAllLines(Paths.get("stubs/addr.json"), StandardCharsets.UTF_8)){
			addr.insertOne(Document.parse(line));
		}
		// Only the loading client closes; the server keeps serving.
		client.close();
		return server;
	}
}
