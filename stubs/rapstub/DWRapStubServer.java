package rapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for a RAP mock server, for the tests and the example: no RAP server can be had here.
 * It serves one project model file on this machine:
 * <ul>
 * <li>POST /api/queryRAPModel.do?projectId={id} answers {"modelJSON": "the model file"} when the
 * id is the model's, else {"isOk": false} without modelJSON.</li>
 * <li>POST /MOCKJS/{id}/{requestUrl} answers the mock data of the action with that request URL,
 * built from its responseParameterList; an unknown project or URL answers isOk false.</li>
 * </ul>
 * Start: java rapstub.DWRapStubServer {model file} {port}
 */
public class DWRapStubServer {

	private String modelText;

	private JsonObject model;

	private HttpServer server;

	public DWRapStubServer(String modelText) {
		this.modelText = modelText;
		this.model = JsonParser.parseString(modelText).getAsJsonObject();
	}

	public static void main(String[] args) throws IOException {
		new DWRapStubServer(Files.readString(Path.of(args[0]))).start(Integer.parseInt(args[1]));
		System.out.println("RAP stand-in serving " + args[0] + " on localhost:" + args[1]);
	}

	public void start(int port) throws IOException {
		this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		this.server.createContext("/api/queryRAPModel.do", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			JsonObject answer = new JsonObject();
			if(("projectId=" + this.projectId()).equals(query)) {
				answer.addProperty("modelJSON", this.modelText);
			} else {
				answer.addProperty("isOk", false);
			}
			this.send(exchange, answer);
		});
		this.server.createContext("/MOCKJS/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring("/MOCKJS/".length());
			String prefix = this.projectId() + "/";
			JsonObject action = path.startsWith(prefix) ? this.findAction(path.substring(prefix.length())) : null;
			if(action == null) {
				JsonObject answer = new JsonObject();
				answer.addProperty("isOk", false);
				answer.addProperty("errMsg", "no action for " + path);
				this.send(exchange, answer);
			} else {
				this.send(exchange, this.buildObject(action.getAsJsonArray("responseParameterList")));
			}
		});
		this.server.start();
	}

	public void stop() {
		this.server.stop(0);
	}

	private String projectId() {
		return this.model.get("id").getAsString();
	}

	private JsonObject findAction(String requestUrl) {
		for(JsonElement module : this.model.getAsJsonArray("moduleList")) {
			for(JsonElement page : module.getAsJsonObject().getAsJsonArray("pageList")) {
				for(JsonElement action : page.getAsJsonObject().getAsJsonArray("actionList")) {
					if(requestUrl.equals(action.getAsJsonObject().get("requestUrl").getAsString())) {
						return action.getAsJsonObject();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Each parameter's identifier, less any "|rule", gets a value built from its dataType.
	 */
	private JsonObject buildObject(JsonArray parameters) {
		JsonObject object = new JsonObject();
		for(JsonElement item : parameters) {
			JsonObject parameter = item.getAsJsonObject();
			String identifier = parameter.get("identifier").getAsString().split("\\|")[0];
			object.add(identifier, this.buildValue(identifier, parameter));
		}
		return object;
	}

	/**
	 * Objects take their children from parameterList, scalars the "@mock=VALUE" of their remark or
	 * else a value of their type; an "array<type>" holds one such item.
	 */
	private JsonElement buildValue(String identifier, JsonObject parameter) {
		String dataType = parameter.get("dataType").getAsString().toLowerCase();
		String itemType = dataType.replaceAll("^array<?|>$", "");
		String remark = parameter.has("remark") ? parameter.get("remark").getAsString() : "";
		String mock = remark.contains("@mock=") ? remark.substring(remark.indexOf("@mock=") + 6).trim() : null;

		JsonElement item;
		if("object".equals(itemType)) {
			item = this.buildObject(parameter.has("parameterList") ? parameter.getAsJsonArray("parameterList") : new JsonArray());
		} else if("number".equals(itemType)) {
			item = new JsonPrimitive(mock == null ? BigDecimal.ONE : new BigDecimal(mock));
		} else if("boolean".equals(itemType)) {
			item = new JsonPrimitive(mock == null || Boolean.parseBoolean(mock));
		} else {
			item = new JsonPrimitive(mock == null ? identifier : mock);
		}

		if(!dataType.startsWith("array")) {
			return item;
		}
		JsonArray array = new JsonArray();
		array.add(item);
		return array;
	}

	private void send(HttpExchange exchange, JsonObject answer) throws IOException {
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try(OutputStream stream = exchange.getResponseBody()) {
			stream.write(body);
		}
	}
}
