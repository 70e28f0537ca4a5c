#!/usr/bin/env python3
"""Rebuild build-excludes.txt (the left-out list): compile, leave out every file the compilers report errors in, and
repeat until the rest compiles. Start from the list given (default: the current one, or everything that
tools/gaps.sh last reported). Usage: tools/leftout.py [start-list]"""
import os, re, shutil, subprocess, sys
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build-excludes.txt')
HEAD = '# sources left out of the build (Ant patterns relative to src/main/java; ? stands for $); the README says why. This list only shrinks.\n'
# Room's generated code refers to the database, its entities, DAOs and migrations: these are never left out
KEEP = re.compile(r'^(com/fensaren/export_db/|app/database/dao/\w+Dao\.kt$|app/database/Migration)')
ERR = re.compile(r'^\[ERROR\] (?:file://)?' + re.escape(ROOT) + r'/target/staged-src/java/(\S+?\.(?:kt|java))[:\[]')

def read(p):
    return {l.strip().replace('?', '$') for l in open(p) if l.strip() and not l.startswith('#')} if os.path.exists(p) else set()

def write(s):  # Ant reads '$$' in a pattern as '$': a '?' stands for each '$'
    open(LIST, 'w').write(HEAD + ''.join(f.replace('$', '?') + '\n' for f in sorted(s)))

out = read(sys.argv[1] if len(sys.argv) > 1 else LIST)
for it in range(30):
    write(out)
    shutil.rmtree(os.path.join(ROOT, 'target', 'classes'), ignore_errors=True)  # no stale classes from a former round
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=ROOT, capture_output=True, text=True)
    bad = {m.group(1) for l in r.stdout.splitlines() if (m := ERR.match(l))}
    if any(KEEP.match(f) for f in bad):
        sys.exit('errors in files that must stay in:\n' + '\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l and (m := ERR.match(l)) and KEEP.match(m.group(1)))[:4000])
    print(f'round {it}: {len(out)} left out, {len(bad)} more with errors', flush=True)
    os.makedirs(os.path.join(ROOT, 'target', 'leftout'), exist_ok=True)  # why each round left files out
    open(os.path.join(ROOT, 'target', 'leftout', f'round-{it}.txt'), 'w').write(
        ''.join(l + '\n' for l in r.stdout.splitlines() if ERR.match(l)))
    if r.returncode == 0: break
    if not bad: sys.exit('build failed without file errors:\n' + '\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l)[:4000])
    out |= bad
print(f'{len(out)} files left out')
