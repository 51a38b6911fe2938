/*
 * Stand-in for the news site http://cankaoa.com, which can't be reached here: a small HTTP server
 * on 127.0.0.1 port 80 (stubs/hosts points the site's name here) that serves the articles of
 * stubs/site/articles.txt as the site's GB2312 pages, and the images in stubs/site/UploadFiles.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses articles.txt once, when start first runs: a line beginning with @ opens an article
 * (category|id|title, then an optional image), a line of --- begins its next page, and any other
 * non-blank line that doesn't start with # is a paragraph. Articles are then ordered by numeric
 * id, highest first. A request is answered with an uploaded image, a category index that lists all
 * of that category's articles on a single page, or one page of an article. That page carries its
 * image after the first paragraph and numbered page links. Anything else gets 404.
 */
public class NewsSite {
	static final Path DIR = Paths.get("stubs", "site");
	static final Pattern PAGE = Pattern.compile("/Article/(\\w+)/(?:Index|(\\d+)(?:_(\\d+))?)\\.html");
	static HttpServer server;

	static class Article {
		String category;
		String id;
		String title;
		String image;
		List<List<String>> pages = new ArrayList<>();

		String url(int page) {
			return "/Article/" + category + "/" + id + (page > 1 ? "_" + page : "") + ".html";
		}
	}

	final List<Article> articles = new ArrayList<>();

	NewsSite() throws IOException {
		Article article = null;
		for (String line : Files.readAllLines(DIR.resolve("articles.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("@")) {
				String[] fields = line.substring(1).split("\\|");
				article = new Article();
				article.category = fields[0];
				article.id = fields[1];
				article.title = fields[2];
				article.image = fields.length > 3 ? fields[3] : null;
				article.pages.add(new ArrayList<>());
				articles.add(article);
			} else if (line.equals("---")) {
				article.pages.add(new ArrayList<>());
			} else {
				article.pages.get(article.pages.size() - 1).add(line);
			}
		}
		articles.sort(Comparator.comparing((Article a) -> Integer.parseInt(a.id)).reversed());
	}

	/** Starts the site once for this class loader. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		NewsSite site = new NewsSite();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", site::handle);
		server.start();
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/UploadFiles/") && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
			send(exchange, "image/jpeg", Files.readAllBytes(DIR.resolve(path.substring(1))));
			return;
		}
		Matcher matcher = PAGE.matcher(path);
		String html = null;
		if (matcher.matches() && matcher.group(2) == null) {
			html = index(matcher.group(1));
		} else if (matcher.matches()) {
			int page = matcher.group(3) == null ? 1 : Integer.parseInt(matcher.group(3));
			for (Article article : articles) {
				if (article.category.equals(matcher.group(1)) && article.id.equals(matcher.group(2))
						&& page >= 1 && page <= article.pages.size()) {
					html = report(article, page);
				}
			}
		}
		if (html == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, "text/html; charset=gb2312", html.getBytes("GB2312"));
	}

	String index(String category) {
		StringBuilder html = new StringBuilder();
		for (Article article : articles) {
			if (article.category.equals(category)) {
				html.append("<li><a class=\"listitem\" href=\"").append(article.url(1)).append("\" title=\"")
						.append(article.title.replace("\"", "&quot;").replace(" ", "&nbsp;"))
						.append("\" target=\"_blank\">").append(article.title).append("</a></li>\r\n");
			}
		}
		if (html.length() == 0) {
			return null;
		}
		return "<html><head><title>" + category + "</title></head><body>\r\n<div class=\"middle\"><ul>\r\n"
				+ html + "</ul></div>\r\n<div id=\"page\">1</div>\r\n</body></html>";
	}

	String report(Article article, int page) {
		StringBuilder html = new StringBuilder("<html><head><title>" + article.title + "</title></head><body>\r\n<h1>"
				+ article.title + "</h1>\r\n<SPAN id=zoom>\n");
		List<String> paragraphs = article.pages.get(page - 1);
		for (int i = 0; i < paragraphs.size(); i++) {
			html.append("<P>").append(paragraphs.get(i)).append("</P>\r\n");
			if (i == 0 && page == 1 && article.image != null) {
				html.append("<P align=center><IMG src=\"/UploadFiles/").append(article.image).append("\" border=0></P>\r\n");
			}
		}
		if (article.pages.size() > 1) {
			html.append("<P>");
			if (page > 1) {
				html.append("<a href='").append(article.url(page - 1)).append("'>上一页</a> ");
			}
			for (int i = 1; i <= article.pages.size(); i++) {
				html.append(i == page ? "[" + i + "] " : "<a href='" + article.url(i) + "'>[" + i + "]</a> ");
			}
			if (page < article.pages.size()) {
				html.append("<a href='").append(article.url(page + 1)).append("'>下一页</a>");
			}
			html.append("</P>");
		}
		return html.append("</SPAN>\r\n</body></html>").toString();
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
