#!/usr/bin/env python3
# Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
# speaks the app's TLV wire format and computes its answers from the requests and data/.
#   port 5000 (barrage.example):   POST /barrage/{checkgame,feedback,nickname,activity,mucroom},
#     GET/HEAD /img/<name>.png and /act/<name>: the activities' images and pages, from data/img
#     and data/act (<name>.html)
#   port 8888 (releases.example, collector.example):
#     POST /mopoApp/update, GET/HEAD /mopoApp/apk/<pkg>_<versionCode>.apk, POST /appLog/clientLog
# Start: python3 stubs/backend/server.py   (env BACKEND_DIR, default target/backend; it keeps
# feedback.log and clientlog.log there). Prints one "ready" line when both ports listen.
# Wire: sections of tag int32 BE, length int32 BE, value; strings are UTF-16BE.
import hashlib
import json
import os
import random
import re
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
OUT = os.environ.get('BACKEND_DIR') or os.path.join('target', 'backend')
OK, FAIL = 2000, 3000
HALL = 'hall@conference.chat.example'
write_lock = threading.Lock()


# ---- data files ----
def read_lines(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return [l.strip() for l in f if l.strip() and not l.startswith('#')]


def read_json(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


GAMES = set(read_lines('games.txt'))
APPS = set(read_lines('apps.txt'))
NICK_A, NICK_B = read_lines('nick_first.txt'), read_lines('nick_second.txt')
ACTIVITIES = read_json('activities.json')
RELEASE = read_json('update.json')


def make_apk(size):
    """Deterministic bytes of the given size, starting like a zip file."""
    head = b'PK\x03\x04'
    block = hashlib.sha256(b'stand-in apk %d' % RELEASE['versionCode']).digest() * 2048
    body = block * (size // len(block) + 1)
    return (head + body)[:size]


APK = make_apk(int(RELEASE['size']))


# ---- TLV ----
def parse(body):
    """Returns {tag: [value bytes, ...]} in arrival order; stops at a bad length."""
    out, pos = {}, 0
    while pos + 8 <= len(body):
        tag, length = struct.unpack_from('>ii', body, pos)
        pos += 8
        if length < 0 or length > len(body) - pos:
            break
        out.setdefault(tag, []).append(body[pos:pos + length])
        pos += length
    return out


def get_str(req, tag, default=''):
    v = req.get(tag)
    return v[-1].decode('utf-16-be', 'replace') if v else default


def get_num(req, tag, default=0):
    v = req.get(tag)
    return int.from_bytes(v[-1], 'big', signed=True) if v and v[-1] else default


def sec(tag, value):
    return struct.pack('>ii', tag, len(value)) + value


def s(tag, text):
    return sec(tag, text.encode('utf-16-be'))


def i32(tag, n):
    return sec(tag, struct.pack('>i', n))


def i64(tag, n):
    return sec(tag, struct.pack('>q', n))


def head(code, reason=None):
    return i32(1, code) + (s(2, reason) if reason is not None else b'')


# ---- endpoints: each takes the parsed request, returns the reply body ----
def checkgame(req):
    items = []
    for raw in req.get(51010027, []):
        app = parse(raw)
        pkg = get_str(app, 51010025)
        if pkg in GAMES:
            items.append(sec(51012034, s(51012031, pkg) + s(51012032, get_str(app, 51010026))))
    return head(OK) + i32(51012033, len(items)) + b''.join(items)


def feedback(req):
    content = get_str(req, 51010020)
    if not content.strip():
        return head(FAIL, 'feedback content is empty')
    append('feedback.log', [{'time': int(time.time() * 1000), 'feedContent': content,
                             'contact': get_str(req, 51010021),
                             'fkUsername': get_str(req, 51010022)}])
    return head(OK)


def nickname(req):
    nick = (random.choice(NICK_A) + random.choice(NICK_B))[:12]
    return head(OK) + s(51012021, nick)


def activity(req):
    out = [head(OK), i32(51012029, len(ACTIVITIES))]
    for a in ACTIVITIES:
        out.append(sec(51012030, s(51012023, a['title']) + s(51012024, a['information'])
                       + i32(51012025, a['type']) + s(51012026, a['iconUrl'])
                       + s(51012027, a['imgUrl']) + s(51012028, a['activityUrl'])))
    return b''.join(out)


def mucroom(req):
    pkg = get_str(req, 51010023)
    if pkg in GAMES:
        return head(OK) + s(51012020, pkg.replace('.', '_') + '@conference.chat.example') \
            + s(51012022, HALL)
    if pkg in APPS:
        return head(FAIL, '10004')
    return head(FAIL, '10005') + s(51012022, HALL)


def update(req):
    # The nested result (tag 20001) says whether there is an update: 200 yes; otherwise the app
    # shows its message (MainActivity) and offers nothing.
    if get_num(req, 10006) >= RELEASE['versionCode']:
        return i32(1, 200) + sec(20001, i32(10100, 204) + s(10101, '已是最新版本'))
    result = sec(20001, i32(10100, 200) + s(10101, 'OK'))
    pkg, code = get_str(req, 10005), RELEASE['versionCode']
    return (i32(1, 200) + s(10004, get_str(req, 10004)) + s(10005, pkg)
            + i32(10013, RELEASE['updateType'])
            + s(10014, 'http://releases.example:8888/mopoApp/apk/%s_%d.apk' % (pkg, code))
            + s(10015, RELEASE['title']) + s(10016, RELEASE['text'])
            + s(10017, RELEASE['apkType']) + i64(10026, len(APK)) + i64(10027, code)
            + s(10028, RELEASE['versionName']) + result)


def clientlog(req):
    v = req.get(2033)
    try:
        records = json.loads(zlib.decompress(v[-1]).decode('utf-8'))['json']
    except Exception as e:
        return head(FAIL, 'bad log_data: %s' % e)
    append('clientlog.log', records)
    return head(OK)


def append(name, records):
    with write_lock, open(os.path.join(OUT, name), 'a', encoding='utf-8') as f:
        for r in records:
            f.write(json.dumps(r, ensure_ascii=False) + '\n')


ROUTES = {
    5000: {'/barrage/checkgame': checkgame, '/barrage/feedback': feedback,
           '/barrage/nickname': nickname, '/barrage/activity': activity,
           '/barrage/mucroom': mucroom},
    8888: {'/mopoApp/update': update, '/appLog/clientLog': clientlog},
}
APK_PATH = re.compile(r'^/mopoApp/apk/[\w.]+_%d\.apk$' % RELEASE['versionCode'])
ACTIVITY_FILE = re.compile(r'^/(img/\w+\.png|act/\w+)$')


# ---- HTTP ----
class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def read_body(self):
        if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
            parts = []
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline().strip():  # trailers up to the blank line
                        pass
                    return b''.join(parts)
                parts.append(self.rfile.read(size))
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def reply(self, status, body=b'', ctype='application/octet-stream', extra=(), send=True):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if send:
            try:
                self.wfile.write(body)
            except (BrokenPipeError, ConnectionResetError):
                self.close_connection = True  # the downloader hangs up after the headers

    def do_POST(self):
        body = self.read_body()
        route = ROUTES[self.server.server_address[1]].get(self.path.split('?')[0])
        if route is None:
            return self.reply(404)
        try:
            self.reply(200, route(parse(body)))
        except Exception as e:
            self.log_error('%s failed: %r', self.path, e)
            self.reply(500)

    def do_GET(self, send=True):
        path = self.path.split('?')[0]
        if self.server.server_address[1] == 5000:
            return self.activity_file(ACTIVITY_FILE.match(path), send)
        if not APK_PATH.match(path):
            return self.reply(404, send=send)
        size, ctype = len(APK), 'application/vnd.android.package-archive'
        m = re.match(r'^bytes=(\d+)-(\d*)$', self.headers.get('Range', '').strip())
        if not m:
            return self.reply(200, APK, ctype, [('Accept-Ranges', 'bytes')], send)
        a = int(m.group(1))
        b = min(int(m.group(2)) if m.group(2) else size - 1, size - 1)
        if a >= size or a > b:
            return self.reply(416, b'', ctype, [('Content-Range', 'bytes */%d' % size)], send)
        self.reply(206, APK[a:b + 1], ctype, [('Accept-Ranges', 'bytes'),
                                             ('Content-Range', 'bytes %d-%d/%d' % (a, b, size))], send)

    def activity_file(self, m, send):
        name = m and os.path.join(DATA, m.group(1) + ('' if m.group(1).endswith('.png') else '.html'))
        if not name or not os.path.isfile(name):
            return self.reply(404, send=send)
        with open(name, 'rb') as f:
            body = f.read()
        ctype = 'image/png' if name.endswith('.png') else 'text/html; charset=utf-8'
        self.reply(200, body, ctype, send=send)

    def do_HEAD(self):
        self.do_GET(send=False)


def main():
    os.makedirs(OUT, exist_ok=True)
    servers = []
    for port in (5000, 8888):
        srv = ThreadingHTTPServer(('127.0.0.1', port), Handler)
        srv.daemon_threads = True
        servers.append(srv)
    for srv in servers:
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    print('ready: 127.0.0.1:5000 127.0.0.1:8888, writing to %s' % os.path.abspath(OUT), flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
