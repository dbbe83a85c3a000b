#!/usr/bin/env python3
# Stand-in for the game's server behind WapBrowser (the real one can't be had): a plain HTTP
# server on localhost writing the small page markup WapBrowser reads. It serves the home page,
# the score page (stores an uploaded score with its nickname and phone, lists the scores highest
# first) and the answer of the home page's form. Scores live in memory while it runs.
# Usage: python3 stubs/wapserver.py [port]   (default 8080)
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

scores = []


def fields(body):
    """name="value" or name=value pairs joined by '&', as WapBrowser sends them."""
    pairs = re.findall(r'(\w+)=(?:"([^"]*)"|([^&]*))', body)
    return {name: clean(quoted or plain) for name, quoted, plain in pairs}


def clean(text):
    return re.sub(r'[<>"]', '', text)


def home(f):
    name = f.get('ID') or '玩家'
    return ('<card title="游戏快车">欢迎你，%s<br/><a href="/score">积分排行榜</a><br/>'
            '推荐给好友:<input name="TO" value="" title="好友手机号"/>'
            '<postfield name="FROM" value="%s"/><submit href="/recommend" value="发送"/></card>'
            % (name, name))


def score(f):
    if f.get('SC', '').lstrip('-').isdigit():
        scores.append((int(f['SC']), f.get('ID') or '玩家', f.get('MB', '')))
        scores.sort(key=lambda s: -s[0])
    rows = ''.join('%d.%s %s %d分<br/>' % (i + 1, name, phone, sc)
                   for i, (sc, name, phone) in enumerate(scores))
    return ('<card title="积分排行榜">%s<a href="/">返回首页</a></card>'
            % (rows or '还没有积分<br/>'))


def recommend(f):
    return ('<card title="推荐好友">%s已向%s推荐了本游戏<br/><a href="/">返回首页</a></card>'
            % (f.get('FROM') or '玩家', f.get('TO') or '(无号码)'))


PAGES = {'/': home, '/score': score, '/recommend': recommend}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        self.answer(self.rfile.read(length).decode('utf-8'))

    def do_GET(self):
        self.answer(self.path.partition('?')[2])

    def answer(self, body):
        page = PAGES.get(self.path.partition('?')[0])
        if page is None:
            self.send_error(404)
            return
        data = page(fields(body)).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/vnd.wap.wml; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
