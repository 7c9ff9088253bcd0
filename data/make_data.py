#!/usr/bin/env python3
"""Builds the game's binary resources and placeholder art from the readable files in data/.

Run from anywhere: python3 data/make_data.py. Output goes to src/main/resources; the output is
the same on every run. Text resources (text.txt, the effect files) are edited in place there.
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def rows(name):
    """Non-empty lines of data/<name> that are not comments, split on whitespace."""
    with open(os.path.join(HERE, name), encoding='utf-8') as f:
        return [l.split() for l in f.read().split('\n') if l.strip() and not l.startswith('#')]


def utf(s):
    """Java DataOutputStream.writeUTF (all texts here are BMP characters without NUL)."""
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def short(v):
    return struct.pack('>h', int(v))


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def room_bin():
    # 5 shorts, 4 names, 4 descriptions, title, intro, summary, 4 shorts, 3 levels, 3 prices, 3 tags
    kinds = 'sssss' + 'uuuu' + 'uuuu' + 'uuu' + 'ssss' + 'sss' + 'sss' + 'uuu'
    out = [short(len(rows('room.txt')))]
    for r in rows('room.txt'):
        assert len(r) == len(kinds), r
        out += [short(v) if k == 's' else utf(v) for k, v in zip(kinds, r)]
    write('room.bin', b''.join(out))


def user_bin():
    out = [short(len(rows('user.txt')))]
    for r in rows('user.txt'):
        assert len(r) == 11, r
        out += [short(v) for v in r[:5]] + [utf(v) for v in r[5:]]
    write('user.bin', b''.join(out))


def task_bin():
    steps = rows('task.txt')
    out = [short(1 + max(int(s[0]) for s in steps)), short(len(steps))]
    for s in steps:
        out += [short(s[0]), short(s[1]), utf(s[2])]
    write('task.bin', b''.join(out))


def help_bin():
    with open(os.path.join(HERE, 'help.txt'), encoding='utf-8') as f:
        help_text, about = f.read().strip('\n').split('\n---\n')
    write('help.bin', utf(help_text) + utf(about))


def news():
    items = [l.split('\t') for l in open(os.path.join(HERE, 'news.txt'), encoding='utf-8').read().split('\n')
             if l and not l.startswith('#')]
    write('news', bytes([len(items)]) + b''.join(utf(t) + utf(u) + utf(i) for t, u, i in items))


# Billing values in the Decoder format: [len(title)] + title + body as UTF-16LE, a rolling XOR,
# then base64 with the alphabet 0-9A-Za-z+/, the first character holding the lowest 6 bits.
B64 = '0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/'


def encode(title, body):
    plain = bytes([len(title)]) + title.encode('ascii') + body.encode('utf-16-le')
    enc = bytearray(plain[:1])
    k = plain[0]
    for p in plain[1:]:
        enc.append(p ^ k)
        k = (((k >> 1) | (k << 7)) & 0xFF) ^ p
    s = ''
    for i in range(0, len(enc), 3):
        g = enc[i:i + 3]
        n = sum(b << (8 * j) for j, b in enumerate(g))
        s += ''.join(B64[(n >> (6 * j)) & 63] for j in range(len(g) + 1)) + '=' * (3 - len(g))
    return s


def asjad():
    """data/asjad.txt: 'Key: value' lines are copied; 'Key:: title|body' lines are encoded."""
    out = ''
    for l in open(os.path.join(HERE, 'asjad.txt'), encoding='utf-8').read().split('\n'):
        if not l or l.startswith('#'):
            continue
        if ':: ' in l:
            key, value = l.split(':: ', 1)
            l = key + ': ' + encode(*value.split('|', 1))
        out += l + '\n'
    write('asjad', out.encode('utf-8'))


def png(w, h, cols, rows_, fill, border, hollow=False):
    """A w x h RGBA image cut into cols x rows frames: each frame a flat fill with a 1 px border
    (hollow: transparent inside)."""
    fw, fh = w // cols, h // rows_
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            edge = x % fw in (0, fw - 1) or y % fh in (0, fh - 1)
            raw += bytes(border + (255,)) if edge else bytes(fill + (0 if hollow else 255,))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


# name, frame width, frame height, cols, rows, fill colour
DARK, MID, LIGHT, WARM, GREEN, RED = (40, 48, 72), (70, 90, 130), (150, 160, 180), (150, 110, 60), (60, 120, 70), (150, 50, 50)
IMAGES = [
    ('menuback', 240, 320, 1, 1, DARK), ('mainback', 240, 320, 1, 1, (30, 60, 40)),
    ('menuback0', 240, 320, 1, 1, (60, 40, 30)), ('menuback1', 240, 320, 1, 1, (30, 40, 60)),
    ('menuback2', 240, 320, 1, 1, (50, 30, 50)), ('menuback3', 240, 320, 1, 1, (20, 50, 50)),
    ('menuText', 96, 16, 1, 9, MID), ('menuTextSel', 112, 20, 1, 9, WARM),
    ('roomText', 96, 16, 1, 22, MID), ('roomTextSel', 112, 20, 1, 22, WARM),
    ('point', 160, 24, 1, 1, (90, 70, 40)), ('menuPoint', 16, 12, 4, 1, LIGHT),
    ('back', 8, 8, 1, 1, (60, 60, 80)), ('moneyIcon', 16, 16, 1, 1, (200, 170, 40)),
    ('discount', 120, 20, 1, 1, RED),
    ('menubac0', 4, 4, 8, 1, LIGHT), ('menubac1', 4, 4, 8, 1, LIGHT), ('menubac2', 4, 4, 8, 1, LIGHT),
    ('sysmenu', 36, 18, 1, 9, MID), ('username', 64, 16, 1, 17, MID), ('system', 64, 18, 1, 6, MID),
    ('notemenu', 132, 18, 1, 1, MID), ('replyhead', 32, 32, 19, 1, WARM), ('replyhead0', 32, 32, 1, 1, WARM),
    ('number0', 8, 12, 13, 1, (230, 230, 230)), ('number1', 8, 12, 13, 1, (230, 200, 80)),
    ('indexpoint', 24, 24, 1, 1, RED), ('mainEffectBack', 10, 10, 1, 1, GREEN), ('mainEffect', 40, 40, 4, 1, GREEN),
    ('headicon0', 100, 140, 1, 1, LIGHT), ('headicon1', 100, 140, 1, 1, LIGHT), ('headicon2', 100, 140, 1, 1, LIGHT),
    ('headicon3', 100, 140, 1, 1, LIGHT), ('headicon4', 100, 140, 1, 1, LIGHT), ('headicon5', 100, 140, 1, 1, LIGHT),
    ('headicon6', 100, 140, 1, 1, LIGHT),
    ('without', 24, 24, 1, 1, (90, 90, 90)), ('cloud', 240, 12, 1, 1, (180, 190, 210)),
    ('shade', 240, 24, 1, 1, (20, 20, 30)), ('sign', 12, 12, 1, 1, RED),
    ('shade1', 120, 9, 1, 1, RED), ('shade2', 120, 9, 1, 1, GREEN),
    ('intimacy', 16, 16, 1, 1, RED), ('intimacy1', 16, 16, 1, 1, (200, 80, 120)), ('intimacy2', 16, 16, 1, 1, (220, 60, 60)),
    ('trump', 24, 24, 5, 1, WARM), ('vs', 40, 24, 1, 1, RED),
    ('scroll', 8, 8, 1, 3, WARM), ('scrollex', 8, 8, 1, 3, MID),
    ('scrollText', 64, 16, 1, 4, MID), ('scrollTex', 64, 16, 1, 10, MID), ('blasttext', 96, 16, 1, 4, MID),
    ('testname', 160, 24, 1, 1, MID), ('tussle', 204, 24, 1, 1, MID),
    ('logo1', 120, 60, 1, 1, MID), ('logo2', 120, 60, 1, 1, WARM), ('logo3', 120, 60, 1, 1, GREEN),
    ('logo4', 120, 60, 1, 1, RED), ('effect', 64, 64, 4, 1, (200, 90, 120)), ('activation', 160, 100, 2, 2, MID), ('news', 160, 100, 1, 1, MID),
]
HOLLOW = ('move', 32, 32, 4, 1, (250, 220, 60))

# One bar of silence: format 0, one track, 96 ticks per beat; tempo, then end of track after 4 beats.
TRACK = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
MIDI = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(TRACK)) + TRACK


def check_texts():
    """Every text id the data files name must have a text in text.txt."""
    texts = open(os.path.join(OUT, 'text.txt'), encoding='utf-8').read().split('\n')
    ids = [v for r in rows('room.txt') for v in r[5:14] + r[15:16] + r[26:]]
    ids += [r[10] for r in rows('user.txt')[7:17]]
    ids += [i for t in rows('task.txt') if int(t[1]) < 6 for i in t[2].split(',')]
    missing = [i for i in ids if not texts[int(i)]]
    assert not missing, missing


def main():
    os.makedirs(OUT, exist_ok=True)
    check_texts()
    room_bin()
    user_bin()
    task_bin()
    help_bin()
    news()
    asjad()
    for name, fw, fh, c, r, fill in IMAGES:
        border = tuple(min(255, v + 60) for v in fill)
        write(name + '.png', png(fw * c, fh * r, c, r, fill, border))
    name, fw, fh, c, r, fill = HOLLOW
    write(name + '.png', png(fw * c, fh * r, c, r, fill, fill, True))
    write('mid0.mid', MIDI)


if __name__ == '__main__':
    assert encode('4', '金币') == '1KJPQKLT'
    main()
