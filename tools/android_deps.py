#!/usr/bin/env python3
"""Make the AAR dependencies listed in android-deps/pom.xml usable by plain Maven.

1. Resolves android-deps/pom.xml with `mvn dependency:list`, fixing what Maven cannot do by itself:
   - version conflicts between androidx hard ranges ([1.9.3]) -> pins added to its dependencyManagement
     (a family version from its family.* properties, else the highest version in the conflict);
   - edges without <type>aar</type> to AAR-only artifacts (no .jar in the repository) -> the .aar is
     fetched and its classes.jar (+ libs/*.jar) is written into the local repository as the .jar.
2. Every resolved AAR also gets its .jar; its res/ is unpacked to android-deps/target/aar/<g>_<a>/res and
   listed with its package name in android-deps/target/aar-res.txt (for aapt).
3. Writes two flat poms into the local repository, com.fensaren.build:android-classpath:1 (compile/runtime)
   and android-test-classpath:1 (test), each listing every resolved artifact as a jar with exclusions *:*.
Extra arguments are passed to mvn (e.g. -Dmaven.repo.local=/path -o).
"""
import os, re, subprocess, sys, zipfile, io, shutil, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DEPS = os.path.join(ROOT, 'android-deps', 'pom.xml')
OUT = os.path.join(ROOT, 'android-deps', 'target')
MVN_ARGS = sys.argv[1:]
DEP_PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'
repo = next((a.split('=', 1)[1] for a in MVN_ARGS if a.startswith('-Dmaven.repo.local=')),
            os.path.expanduser('~/.m2/repository'))

def mvn(*args, pom=DEPS):
    r = subprocess.run(['mvn', '-B', '-f', pom, *MVN_ARGS, *args], capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr

def vkey(v): return [int(x) if x.isdigit() else -1 for x in re.split(r'[.\-]', v)]

def pom_text(): return open(DEPS).read()

def families():
    props = dict(re.findall(r'<([\w.\-]+)>([^<]*)</\1>', pom_text().split('<properties>')[1].split('</properties>')[0]))
    def expand(v): return re.sub(r'\$\{([^}]+)\}', lambda m: props[m.group(1)], v)
    return {k[len('family.'):]: expand(v) for k, v in props.items() if k.startswith('family.')}

def add_pin(g, a, t, v):
    entry = f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>' + \
            (f'<type>{t}</type>' if t != 'jar' else '') + '</dependency>'
    s = pom_text()
    if entry in s: raise SystemExit(f'pin {entry} already present, still failing')
    open(DEPS, 'w').write(s.replace('<!--PINS-->', f'<!--PINS-->\n      {entry}', 1))
    print(f'  pinned {g}:{a}:{t}:{v}')

def path(g, a, v, ext): return os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.{ext}')

# classes built against the old support library (arouter-api 1.5.2) are pointed at their AndroidX names, as jetifier does
SUPPORT = [(b'android/support/v4/app/ActivityOptionsCompat', b'androidx/core/app/ActivityOptionsCompat'),
           (b'android/support/v4/app/ActivityCompat', b'androidx/core/app/ActivityCompat'),
           (b'android/support/v4/app/Fragment', b'androidx/fragment/app/Fragment'),
           (b'android/support/annotation/', b'androidx/annotation/')]

def to_androidx(cls):
    """rewrite the support-library names in a class file's constant pool (UTF8 entries only)."""
    if b'android/support/' not in cls: return cls
    n = int.from_bytes(cls[8:10], 'big'); i = 10; out = [cls[:10]]; k = 1
    size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while k < n:
        tag = cls[i]
        if tag == 1:
            ln = int.from_bytes(cls[i + 1:i + 3], 'big'); txt = cls[i + 3:i + 3 + ln]
            for old, new in SUPPORT: txt = txt.replace(old, new)
            out.append(bytes([1]) + len(txt).to_bytes(2, 'big') + txt); i += 3 + ln
        else:
            out.append(cls[i:i + 1 + size[tag]]); i += 1 + size[tag]
        k += 2 if tag in (5, 6) else 1
    return b''.join(out) + cls[i:]

def aar_to_jar(g, a, v):
    """write <repo>/g/a/v/a-v.jar from a-v.aar (classes.jar + libs/*.jar merged); a jar that came from the
    repository (e.g. a Kotlin Multiplatform root has both) is left alone."""
    jar, aar = path(g, a, v, 'jar'), path(g, a, v, 'aar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as j:
            ours = b'android_deps.py' in j.read('META-INF/MANIFEST.MF') if 'META-INF/MANIFEST.MF' in j.namelist() else False
        if not ours or os.path.getmtime(jar) >= os.path.getmtime(aar): return
    seen = set(); buf = io.BytesIO()
    with zipfile.ZipFile(aar) as z, zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as out:
        out.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\r\nCreated-By: android_deps.py\r\n\r\n'); seen.add('META-INF/MANIFEST.MF')
        for inner in [n for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]:
            with zipfile.ZipFile(io.BytesIO(z.read(inner))) as cj:
                for e in cj.infolist():
                    if e.is_dir() or e.filename in seen: continue
                    seen.add(e.filename); data = cj.read(e)
                    out.writestr(e, to_androidx(data) if e.filename.endswith('.class') else data)
    tmp = jar + '.tmp'; open(tmp, 'wb').write(buf.getvalue()); os.replace(tmp, jar)

def fetch_aars(gavs):
    """download g:a:aar:v for each (batch: one mvn call on a throw-away pom)."""
    os.makedirs(OUT, exist_ok=True)
    tmp = os.path.join(OUT, 'fetch-aars.pom.xml')
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type>'
                   '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in gavs)
    open(tmp, 'w').write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch-aars</artifactId>'
                         f'<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    rc, out = mvn(f'{DEP_PLUGIN}:resolve', pom=tmp)
    if rc: sys.exit('cannot fetch AARs:\n' + '\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:3000])

def highest_wins():
    """Gradle picks the highest requested version, Maven the nearest: pin every g:a whose resolved version
    is lower than another version requested somewhere in the graph (seen in `dependency:tree -Dverbose`)."""
    tree = os.path.join(OUT, 'tree-verbose.txt')
    rc, out = mvn(f'{DEP_PLUGIN}:tree', '-Dverbose=true', f'-DoutputFile={tree}')
    if rc: sys.exit('dependency:tree failed:\n' + out[-3000:])
    highest, resolved = {}, {}
    for line in open(tree):
        m = re.search(r'(\(?)([\w.\-]+):([\w.\-]+):(\w+):([\w.\-]+):(\w+)', line)
        if not m: continue
        omitted, g, a, t, v, _ = m.groups()
        if (g, a) not in highest or vkey(v) > vkey(highest[(g, a)]): highest[(g, a)] = v
        if not omitted: resolved[(g, a, t)] = v
    pinned = False
    for (g, a, t), v in resolved.items():
        if vkey(v) < vkey(highest[(g, a)]): add_pin(g, a, t, highest[(g, a)]); pinned = True
    return pinned

def resolve():
    listing = os.path.join(OUT, 'deps.txt')
    for it in range(100):
        rc, out = mvn(f'{DEP_PLUGIN}:list', f'-DoutputFile={listing}', '-DoutputAbsoluteArtifactFilename=true', '-DappendOutput=false')
        m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', out)
        if m:
            ends = [p.split(' -> ')[-1].split(':', 3) for p in re.split(r', (?=[\w.\-]+:[\w.\-]+:\w+:)', m.group(1))]
            g, a, t, _ = ends[0]
            fam = families()
            v = next((fv for k, fv in fam.items() if g.startswith(k)), None) or \
                max((e[3].strip('[]()').split(',')[0] for e in ends), key=vkey)
            add_pin(g, a, t, v); continue
        m = re.search(r'No versions available for ([\w.\-]+):([\w.\-]+):(\w+):\[([\w.\-]+)\] within specified range', out)
        if m:
            g, a, t, v = m.groups()
            add_pin(g, a, t, next((fv for k, fv in families().items() if g.startswith(k)), None) or v); continue
        err = next((l for l in out.splitlines() if 'Could not resolve dependencies' in l), '')
        missing = sorted(set(tuple(x.split(':')) for x in re.findall(r'[\w.\-]+:[\w.\-]+:\w+:[\w.\-]+(?=,| was not| in |: |$)', err.split(':', 2)[-1].split('for project', 1)[-1])
                             if not x.startswith('com.fensaren.build:')))
        if missing:
            bad = [x for x in missing if x[2] != 'jar']
            if bad: sys.exit(f'unresolvable non-jar artifacts: {bad}')
            fam = families(); pinned = False
            for g, a, t, v in missing:
                fv = next((fv for k, fv in fam.items() if g.startswith(k)), None)
                if fv and v != fv: add_pin(g, a, t, fv); pinned = True
            if pinned: continue
            gavs = [(g, a, v) for g, a, _, v in missing]
            print(f'  {len(gavs)} jar(s) missing (AAR-only artifacts): fetching their .aar')
            fetch_aars(gavs)
            for g, a, v in gavs: aar_to_jar(g, a, v)
            continue
        if rc: sys.exit('mvn dependency:list failed:\n' + '\n'.join(l for l in out.splitlines() if 'ERROR' in l)[:3000])
        nodes = []
        for line in open(listing):
            m2 = re.match(r'\s+([\w.\-]+):([\w.\-]+):(\w+):([\w.\-]+):(\w+):/', line)
            if not m2: continue  # (no classifiers in this graph)
            g, a, t, v, scope = m2.groups()
            nodes.append((g, a, t, v, scope))
        fam = families(); pinned = False
        for g, a, t, v, scope in nodes:
            fv = next((fv for k, fv in fam.items() if g.startswith(k)), None)
            if fv and v != fv: add_pin(g, a, t, fv); pinned = True
        if not pinned: pinned = highest_wins()
        if not pinned: return nodes
    sys.exit('too many iterations')

FRAMEWORK = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')

def strip_unknown_android_attrs(res_root):
    """Debian's framework-res.apk is API 29: drop references to newer android:attrs (androidx.core >= 1.7
    declares android:lStar, API 31) from the unpacked AAR values, else aapt2 link fails."""
    dump = subprocess.run(['aapt2', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    known = set(re.findall(r'resource 0x01\w+ attr/(\w+)', dump))
    dropped = set()
    for dirpath, _, files in os.walk(res_root):
        for f in files:
            if not (os.path.basename(dirpath).startswith('values') and f.endswith('.xml')): continue
            fp = os.path.join(dirpath, f); s = open(fp, encoding='utf-8').read()
            def drop(m):
                if m.group(1) in known: return m.group(0)
                dropped.add(m.group(1)); return ''
            s2 = re.sub(r'<attr name="android:(\w+)"\s*/>', drop, s)
            s2 = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>', drop, s2)
            if s2 != s: open(fp, 'w', encoding='utf-8').write(s2)
    if dropped: print(f'  dropped android attrs unknown to {FRAMEWORK}: {sorted(dropped)}')

def main():
    print('resolving android-deps/pom.xml')
    nodes = resolve()
    shutil.rmtree(os.path.join(OUT, 'aar'), ignore_errors=True)
    res_list = []
    best = {}
    for g, a, t, v, scope in nodes:
        if t == 'aar':
            aar_to_jar(g, a, v)
            with zipfile.ZipFile(path(g, a, v, 'aar')) as z:
                names = z.namelist()
                if any(n.startswith('res/') and not n.endswith('/') for n in names):
                    d = os.path.join(OUT, 'aar', f'{g}_{a}')
                    for n in names:
                        if n.startswith('res/') and not n.endswith('/') or n == 'AndroidManifest.xml': z.extract(n, d)
                    pkg = ET.parse(os.path.join(d, 'AndroidManifest.xml')).getroot().get('package')
                    res_list.append(f'{pkg}\t{d}/res')
        if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'): continue  # the app brings its own
        key = (g, a)  # a g:a can appear as both jar and aar node: keep one jar, widest scope
        rank = {'compile': 0, 'provided': 1, 'runtime': 2, 'test': 3}
        if key not in best or rank.get(scope, 9) < rank.get(best[key][1], 9): best[key] = (v, scope)
    strip_unknown_android_attrs(os.path.join(OUT, 'aar'))
    open(os.path.join(OUT, 'aar-res.txt'), 'w').write('\n'.join(res_list) + '\n')
    excl = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    for name, scopes in (('android-classpath', ('compile', 'runtime', 'provided')), ('android-test-classpath', ('test',))):
        deps = '\n'.join(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                         f'<scope>{"runtime" if s == "runtime" else "compile"}</scope>{excl}</dependency>'
                         for (g, a), (v, s) in sorted(best.items()) if s in scopes)
        pom = (f'<?xml version="1.0" encoding="UTF-8"?>\n<!-- generated by tools/android_deps.py -->\n<project><modelVersion>4.0.0</modelVersion>'
               f'<groupId>com.fensaren.build</groupId><artifactId>{name}</artifactId><version>1</version><packaging>pom</packaging>\n'
               f'  <dependencies>\n{deps}\n  </dependencies>\n</project>\n')
        d = os.path.join(repo, 'com', 'fensaren', 'build', name, '1'); os.makedirs(d, exist_ok=True)
        open(os.path.join(d, f'{name}-1.pom'), 'w').write(pom)
        open(os.path.join(OUT, f'{name}.pom.xml'), 'w').write(pom)
    print(f'{len(best)} artifacts ({sum(1 for n in nodes if n[2]=="aar")} AARs, {len(res_list)} with resources); '
          f'installed com.fensaren.build:android-classpath:1 and android-test-classpath:1 into {repo}')

main()
