#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here. Answers the four POSTs of RetrofitClient's
ApiService on localhost:8085 from users.json: each answer is built from the record of the user whose key
is the body's unique_token."""
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer

USERS = json.load(open(os.path.join(os.path.dirname(__file__), "users.json")))
KEYS = {
    "/addpoint_bank_details": ["bank_details"],
    "/addpoint_last_point_request": ["min_amt", "max_amt", "user_id"],
    "/addpoint_point_added_history": ["result"],
    "/withdraw_transaction_history": ["wallet_amt"],
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        user = USERS.get(body.get("unique_token"))
        if user is None or self.path not in KEYS:
            return self.send_error(404)
        answer = json.dumps({key: user[key] for key in KEYS[self.path]}).encode()
        self.send_response(200)
        self.end_headers()
        self.wfile.write(answer)


HTTPServer(("localhost", 8085), Handler).serve_forever()
