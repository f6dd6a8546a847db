#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here: it answers the calls the app
makes from stubs/api_data.json, on this machine. Run: python3 stubs/api_server.py [port]."""
import json
import os
import random
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json")))
DEVICES = {}
PING_RESULTS = []


def openvpn_list(body):
    return 200, {"locations": [{"country": s["country"]} for s in DATA["servers"]], "ping": DATA["ping"]}


def openvpn_getserver(body):
    country = body.get("country")
    servers = [s for s in DATA["servers"] if country is None or s["country"] == country]
    if not servers:
        return 404, "unknown country: %s" % country
    return 200, random.choice(servers)


def speedtest_addpingresult(body):
    PING_RESULTS.append(body)
    print("ping result:", json.dumps(body), flush=True)
    return 200, len(PING_RESULTS)


def device_register(body):
    if "device_id" not in body:
        return 400, "device_id missing"
    DEVICES[body["device_id"]] = body.get("hashed_id")
    return 200, "registered"


ROUTES = {
    "/openvpn/list": openvpn_list,
    "/openvpn/getserver": openvpn_getserver,
    "/echo/echo": lambda body: (200, body),
    "/speedtest/getserver": lambda body: (200, {"ips": DATA["speedtest"]}),
    "/speedtest/addpingresult": speedtest_addpingresult,
    "/device/register": device_register,
}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, payload):
        data = json.dumps(payload).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.send(200, {"status": 200, "result": "ok"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return self.send(200, {"status": 400, "result": "invalid JSON"})
        route = ROUTES.get(self.path.rstrip("/"))
        status, result = route(body) if route else (404, "no such call: " + self.path)
        self.send(200, {"status": status, "result": result})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("API stand-in on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
