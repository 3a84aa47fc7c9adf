#!/usr/bin/env python3
"""Stand-in for the app's content servers, which cannot be had here: serves the JSON files under stubs/data by path
(GET /config.json -> data/config.json; a path without extension gets ".json") on 127.0.0.1, the mock endpoints the app
is pointed at (res/values/strings.xml, *_mock). Query parameters filter a list, the file itself or its "items": an entry
is kept when its field of that name contains the value (ignoring case); "query" matches any text field.

usage: python3 stubs/content_server.py [port]   (default 8080)"""
import json, os, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def matches(entry, key, value):
    value = value.lower()
    if not isinstance(entry, dict):
        return value in str(entry).lower()
    if key == "query":
        return any(isinstance(v, str) and value in v.lower() for v in entry.values())
    return key in entry and value in str(entry[key]).lower()


def filtered(document, params):
    items = document if isinstance(document, list) else document.get("items") if isinstance(document, dict) else None
    if not params or not isinstance(items, list):
        return document
    kept = [e for e in items if all(matches(e, k, v) for k, v in params.items())]
    return kept if isinstance(document, list) else dict(document, items=kept)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        path = os.path.normpath(urllib.parse.unquote(url.path)).lstrip("/")
        file = os.path.join(DATA, path)
        if not os.path.splitext(file)[1]:
            file += ".json"
        if path.startswith("..") or not os.path.isfile(file):
            self.send_error(404)
            return
        if file.endswith(".json"):
            params = {k: v[-1] for k, v in urllib.parse.parse_qs(url.query).items()}
            body = json.dumps(filtered(json.load(open(file, encoding="utf-8")), params)).encode()
            kind = "application/json"
        else:
            body = open(file, "rb").read()
            kind = {".m3u8": "application/vnd.apple.mpegurl", ".ts": "video/mp2t", ".xml": "application/xml",
                    ".smil": "application/smil+xml", ".png": "image/png", ".html": "text/html"}.get(
                os.path.splitext(file)[1], "application/octet-stream")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"content server on http://127.0.0.1:{port}/ serving {DATA}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
