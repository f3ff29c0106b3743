#!/usr/bin/env python3
# Stand-in for the board game database site's public XML API (version 2), which
# aiai.analysis.statistics.GeekRatings and report.GeekInfo read (BGG Info..., Games by BGG Rating).
# It answers only the two calls they make, with only the elements they read, from its own data file
# (data.json beside this script); anything else is 404.
#   GET .../thing?id=<id>&stats=1                        -> items/item: name type="primary", yearpublished,
#                                                           statistics/ratings: usersrated, average, bayesaverage,
#                                                           ranks/rank name="boardgame", averageweight
#   GET .../collection?username=<name>&rated=1&stats=1   -> items/item objectid=...: stats/rating value=...
# Usage: python3 stubs/bgg/server.py [port] [data file]   (default port 8765)
import json
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from xml.sax.saxutils import quoteattr

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = json.loads(Path(sys.argv[2] if len(sys.argv) > 2 else Path(__file__).with_name("data.json")).read_text())


def thing(id, g):
    v = lambda tag, x: f"<{tag} value={quoteattr(str(x))}/>"
    return (f'<items><item type="boardgame" id="{id}"><name type="primary" value={quoteattr(g["name"])}/>'
            f'{v("yearpublished", g["yearpublished"])}<statistics><ratings>{v("usersrated", g["usersrated"])}'
            f'{v("average", g["average"])}{v("bayesaverage", g["bayesaverage"])}<ranks>'
            f'<rank type="subtype" name="boardgame" value="{g["rank"]}"/></ranks>{v("averageweight", g["averageweight"])}'
            f'</ratings></statistics></item></items>')


def collection(ratings):
    return "<items>" + "".join(f'<item objecttype="thing" objectid="{id}"><stats><rating value="{r}"/></stats></item>'
                               for id, r in ratings.items()) + "</items>"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        call, query = url.path.rstrip("/").split("/")[-1], dict(urllib.parse.parse_qsl(url.query))
        body = None
        if call == "thing" and query.get("stats") == "1" and query.get("id") in DATA["games"]:
            body = thing(query["id"], DATA["games"][query["id"]])
        elif call == "collection" and query.get("rated") == "1" and query.get("stats") == "1" and query.get("username") in DATA["users"]:
            body = collection(DATA["users"][query["username"]])
        raw = ('<?xml version="1.0" encoding="utf-8"?>' + (body or "<error>not found</error>")).encode()
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Type", "text/xml; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)


if __name__ == "__main__":
    print(f"Board game database XML API stand-in on http://localhost:{PORT}")
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
