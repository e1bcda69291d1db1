# Stand-in for the game's online leaderboard server (a game's server, not rebuilt): keeps the scores it is sent, on localhost.
# Usage: python3 stubs/leaderboard_server.py [--port 8765] [--data FILE]
# Endpoints: GET /midn, GET /lb?ac=SubmitScore&midn=&gameid=&name=&score=, GET /lb?ac=ScoreBoard&midn=&gameid=
import argparse
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TOP = 10


class Store:
    """Boards (gameid -> list of [name, score, midn] in arrival order) and the id counter."""

    def __init__(self, path=None):
        self.path, self.lock = path, threading.Lock()
        self.boards, self.counter = {}, 0
        if path and os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                data = json.load(f)
            self.boards, self.counter = data.get("boards", {}), data.get("counter", 0)

    def _save(self):
        if self.path:
            tmp = self.path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump({"boards": self.boards, "counter": self.counter}, f)
            os.replace(tmp, self.path)

    def new_id(self):
        with self.lock:
            self.counter += 1
            self._save()
            return "P%06d" % self.counter

    def top(self, game):
        # Stable sort: equal scores keep arrival order, so earlier entries stay ahead.
        return sorted(self.boards.get(game, []), key=lambda e: -e[1])[:TOP]

    def submit(self, game, name, score, midn):
        with self.lock:
            entry = [name, score, midn]
            self.boards.setdefault(game, []).append(entry)
            self._save()
            return any(e is entry for e in self.top(game))

    def board(self, game):
        with self.lock:
            return [(e[0], e[1]) for e in self.top(game)]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"
    store = None

    def log_message(self, fmt, *args):  # quiet
        pass

    def reply(self, code, text):
        body = text.encode("ascii", "replace")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)
        self.close_connection = True

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        game, ac = q.get("gameid", ""), q.get("ac")
        if url.path == "/midn":
            return self.reply(200, self.store.new_id())
        if url.path == "/lb" and ac == "SubmitScore":
            name = q.get("name", "").strip()
            try:
                score = int(q.get("score", ""))
            except ValueError:
                score = None
            if not name or score is None:
                return self.reply(400, "error#")
            ranked = self.store.submit(game, name, score, q.get("midn", ""))
            return self.reply(200, "yes#" if ranked else "no#")
        if url.path == "/lb" and ac == "ScoreBoard":
            rows = self.store.board(game)
            return self.reply(200, "\n".join("%s,%d" % r for r in rows) if rows else "NULL")
        self.reply(404, "error#")


def main():
    ap = argparse.ArgumentParser(description="Stand-in leaderboard server (localhost only)")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", help="JSON file to load/save boards and the id counter")
    args = ap.parse_args()
    Handler.store = Store(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print("leaderboard stand-in on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
