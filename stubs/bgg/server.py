#!/usr/bin/env python3
# Stand-in for the board game database site that aiai.analysis.statistics.GeekRatings and
# report.GeekInfo read (BGG Info..., Games by BGG Rating). Not the real site's API: a plain JSON
# service over its own small data file (data.json beside this script).
#   GET /game/<id>    -> the game's entry (name, year, average, bayesAverage, usersRated, rank, weight)
#   GET /user/<name>  -> {"user": name, "ratings": {"<id>": rating}}
# Usage: python3 stubs/bgg/server.py [port] [data file]   (default port 8765)
import json
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
DATA = json.loads(Path(sys.argv[2] if len(sys.argv) > 2 else Path(__file__).with_name("data.json")).read_text())


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        parts = [urllib.parse.unquote_plus(p) for p in urllib.parse.urlparse(self.path).path.split("/") if p]
        body = None
        if len(parts) == 2 and parts[0] == "game" and parts[1] in DATA["games"]:
            body = dict(DATA["games"][parts[1]], id=int(parts[1]))
        elif len(parts) == 2 and parts[0] == "user" and parts[1] in DATA["users"]:
            body = {"user": parts[1], "ratings": DATA["users"][parts[1]]}
        raw = json.dumps(body if body is not None else {"error": "not found"}).encode()
        self.send_response(200 if body is not None else 404)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)


if __name__ == "__main__":
    print(f"Board game database stand-in on http://localhost:{PORT}")
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
