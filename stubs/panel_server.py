#!/usr/bin/env python3
"""Stand-in for the subscription panel server (its JSON API under /api/v1/...), which is not
rebuilt here: a small HTTP server on 127.0.0.1 with real state in memory. Users log in with a
password and are known by their token; they start without a plan. It keeps plans, orders and
balance, a check-in once a day, notices, invite codes, traffic records, the app's version and
config, the subscription (a proxy-core YAML profile built from its nodes) and the remote config
JSON that lists its own URL. Payment answers unpaid: a gateway gives a payment URL, balance
payment is refused without balance, and only POST /test/paid?trade_no=... (a test's own call)
marks an order paid, which gives the user the plan.

    python3 stubs/panel_server.py --port 8080 --user demo@example.com:demo123
"""
import argparse
import json
import secrets
import time
import uuid
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

GB = 1024 ** 3
PLANS = [
    {"id": 1, "name": "基础套餐", "month_price": 1500, "transfer_enable": 100},
    {"id": 2, "name": "高级套餐", "month_price": 3000, "transfer_enable": 300},
]
NODES = [
    {"name": "香港 01", "type": "ss", "server": "127.0.0.1", "port": 8388, "cipher": "aes-128-gcm", "password": "p"},
    {"name": "日本 01", "type": "trojan", "server": "127.0.0.1", "port": 8443, "password": "p"},
]
NOTICES = [{"id": 1, "title": "欢迎使用", "content": "每日签到可获得流量。"}]
METHODS = [{"id": 1, "name": "余额支付"}, {"id": 2, "name": "在线支付"}]


class Panel:
    def __init__(self, base, users):
        self.base = base
        self.users = {}
        self.orders = {}
        for email, password in users:
            self.users[email] = {
                "id": len(self.users) + 1, "email": email, "password": password, "token": secrets.token_hex(8),
                "auth_data": "Bearer " + secrets.token_hex(16), "uuid": str(uuid.uuid4()), "plan_id": None,
                "expired_at": None, "u": 0, "d": 0, "transfer_enable": 0, "balance": 0, "checked_in": None,
                "invite_codes": [],
            }

    def user_by(self, key, value):
        return next((u for u in self.users.values() if u[key] == value), None)

    def info(self, u):
        return {k: u[k] for k in ("id", "email", "transfer_enable", "expired_at", "balance", "plan_id", "uuid")} | {
            "commission_balance": 0}

    def subscribe(self, u):
        plan = next((p for p in PLANS if p["id"] == u["plan_id"]), None)
        return {"plan_id": u["plan_id"], "plan": plan, "expired_at": u["expired_at"], "u": u["u"], "d": u["d"],
                "transfer_enable": u["transfer_enable"],
                "subscribe_url": f"{self.base}/api/v1/client/subscribe?token={u['token']}"}

    def profile(self, u):
        lines = ["mode: rule", "proxies:"]
        for n in NODES:
            lines.append("  - " + json.dumps(n, ensure_ascii=False))
        names = json.dumps([n["name"] for n in NODES], ensure_ascii=False)
        lines += ["proxy-groups:", f'  - {{"name": "节点选择", "type": "select", "proxies": {names}}}',
                  f'  - {{"name": "自动选择", "type": "url-test", "proxies": {names}}}',
                  "rules:", "  - MATCH,节点选择"]
        return "\n".join(lines) + "\n"

    def pay(self, order):
        u = self.users[order["email"]]
        order["status"] = 3
        u["plan_id"] = order["plan"]["id"]
        u["expired_at"] = int(time.time()) + 30 * 86400
        u["transfer_enable"] = order["plan"]["transfer_enable"] * GB
        u["u"] = u["d"] = 0

    def handle(self, method, path, query, form, auth):
        if path == "/config.json":
            return 200, {"urls": [self.base]}
        if path == "/api/v1/passport/auth/login":
            u = self.users.get(form.get("email"))
            if not u or u["password"] != form.get("password"):
                return 400, {"message": "邮箱或密码错误"}
            return 200, {"data": {"token": u["token"], "auth_data": u["auth_data"], "is_admin": False}}
        if path == "/api/v1/clashso/getVersion":
            return 200, {"data": {"android_version": "1.0.1", "android_download_url": f"{self.base}/app.apk"}}
        if path == "/api/v1/clashso/config":
            return 200, {"data": {"site_name": "Panel", "site_url": self.base, "invite_url": f"{self.base}/#/register?code=",
                                  "crisp_website_id": "", "enable_check_in": True}}
        if path == "/api/v1/client/subscribe":
            u = self.user_by("token", query.get("token"))
            if not u or not u["plan_id"]:
                return 403, {"message": "未订阅套餐"}
            return 200, self.profile(u)
        if path == "/test/paid":
            order = self.orders.get(query.get("trade_no"))
            if not order:
                return 404, {"message": "订单不存在"}
            self.pay(order)
            return 200, {"data": True}
        u = self.user_by("auth_data", auth)
        if not u:
            return 403, {"message": "未登录或登陆已过期"}
        if path == "/api/v1/user/info":
            return 200, {"data": self.info(u)}
        if path == "/api/v1/user/getStat":
            return 200, {"data": [sum(o["status"] == 0 for o in self.orders.values() if o["email"] == u["email"]), 0, 0]}
        if path == "/api/v1/user/getSubscribe":
            return 200, {"data": self.subscribe(u)}
        if path == "/api/v1/user/checkLogin":
            return 200, {"data": {"is_login": True, "is_admin": False}}
        if path == "/api/v1/user/notice/fetch":
            return 200, {"data": NOTICES}
        if path == "/api/v1/user/checkin":
            if u["checked_in"] == date.today():
                return 400, {"message": "今天已经签到过了"}
            u["checked_in"] = date.today()
            u["transfer_enable"] += GB
            return 200, {"code": 0, "message": "签到成功，获得 1 GB 流量", "data": "true"}
        if path == "/api/v1/user/invite/fetch":
            return 200, {"data": {"codes": [{"code": c, "status": 0} for c in u["invite_codes"]], "stat": [0, 0, 0]}}
        if path == "/api/v1/user/invite/save":
            u["invite_codes"].append(secrets.token_hex(4))
            return 200, {"data": True}
        if path == "/api/v1/user/stat/getTrafficLog":
            today = int(time.mktime(date.today().timetuple()))
            return 200, {"data": [{"record_at": today, "u": u["u"], "d": u["d"]}]}
        if path == "/api/v1/user/plan/fetch":
            return 200, {"data": PLANS}
        if path == "/api/v1/user/order/getPaymentMethod":
            return 200, {"data": METHODS}
        if path == "/api/v1/user/order/fetch":
            return 200, {"data": [o | {"email": None} for o in self.orders.values() if o["email"] == u["email"]]}
        if path == "/api/v1/user/order/save" and method == "POST":
            plan = next((p for p in PLANS if p["id"] == form.get("plan_id")), None)
            if not plan:
                return 400, {"message": "套餐不存在"}
            trade_no = time.strftime("%Y%m%d%H%M%S") + secrets.token_hex(3)
            self.orders[trade_no] = {"trade_no": trade_no, "plan": plan, "total_amount": plan["month_price"],
                                     "status": 0, "email": u["email"]}
            return 200, {"data": trade_no}
        if path == "/api/v1/user/order/checkout" and method == "POST":
            order = self.orders.get(form.get("trade_no"))
            if not order or order["email"] != u["email"] or order["status"] != 0:
                return 400, {"message": "订单不存在或已支付"}
            if form.get("method") == 1:
                if u["balance"] < order["total_amount"]:
                    return 200, {"data": False}
                u["balance"] -= order["total_amount"]
                self.pay(order)
                return 200, {"data": True}
            return 200, {"data": f"{self.base}/pay/{order['trade_no']}"}
        return 404, {"message": "接口不存在"}


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--user", action="append", default=[], help="email:password")
    args = parser.parse_args()
    users = [tuple(u.split(":", 1)) for u in args.user or ["demo@example.com:demo123"]]
    panel = Panel(f"http://127.0.0.1:{args.port}", users)

    class Handler(BaseHTTPRequestHandler):
        def answer(self, method):
            url = urlparse(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
            if raw.startswith("{"):
                form = json.loads(raw)
            else:
                form = {k: v[0] for k, v in parse_qs(raw).items()}
            code, body = panel.handle(method, url.path, query, form, self.headers.get("Authorization"))
            data = (body if isinstance(body, str) else json.dumps(body, ensure_ascii=False)).encode()
            self.send_response(code)
            self.send_header("Content-Type", "text/yaml" if isinstance(body, str) else "application/json")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            self.answer("GET")

        def do_POST(self):
            self.answer("POST")

    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
