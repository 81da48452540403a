#!/usr/bin/env python3
"""Brings build/excluded-files.txt up to date: compiles (mvn compile) and puts each file that the compiler
reports an error in on the list, with that first error as its reason, until the rest compiles.

    build/update-exclusions.py            start from the current list (only adds files)
    build/update-exclusions.py --fresh    start from the fixed entries alone (the second copies), so that
                                          every file that compiles again comes back into the build
"""
import os
import re
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build', 'excluded-files.txt')
FIXED = 'second copy'
KT_ERROR = re.compile(r'\[ERROR\] \S*?/target/src/(\S+?\.kt): \(\d+, \d+\) (.*)')
JAVA_ERROR = re.compile(r'\[ERROR\] \S*?/target/src/(\S+?\.java):\[\d+,\d+\] (.*)(?:\n\s*(symbol:.*))?')
SUPERTYPES = re.compile(r'class ([\w.]+), unresolved supertypes: (.*)')


def read_list():
    with open(LIST) as fh:
        return [line.rstrip('\n') for line in fh]


def entries(lines):
    return {line.split()[0] for line in lines if line.strip() and not line.startswith('#')}


def reason(message):
    return re.sub(r'^\w+: ', '', message.strip())[:110]


def failing(log):
    found = {}
    for pattern in (KT_ERROR, JAVA_ERROR):
        for m in pattern.finditer(log):
            extra = m.group(3) if pattern is JAVA_ERROR and m.group(3) else ''
            found.setdefault(m.group(1), reason(m.group(2) + (' (' + re.sub(r'\s+', ' ', extra) + ')' if extra else '')))
    if not found:
        # Java classes that Kotlin code reaches but whose supertypes are missing
        for m in SUPERTYPES.finditer(log):
            path = m.group(1).replace('.', '/')
            for ext in ('.java', '.kt'):
                if os.path.exists(os.path.join(ROOT, 'src/main/java', path + ext)):
                    found.setdefault(path + ext, 'unresolved supertypes: ' + m.group(2)[:90])
    return found


def main():
    lines = read_list()
    if '--fresh' in sys.argv:
        lines = [line for line in lines if line.startswith('#') or FIXED in line]
        with open(LIST, 'w') as fh:
            fh.write('\n'.join(lines) + '\n')
    for step in range(100):
        run = subprocess.run(['mvn', '-o', '-B', 'compile'], cwd=ROOT, capture_output=True, text=True)
        log = run.stdout + run.stderr
        if run.returncode == 0:
            print('compiles; %d files on the list' % len(entries(read_list())))
            return 0
        new = {path: why for path, why in failing(log).items() if path not in entries(read_list())}
        if not new:
            sys.stdout.write('\n'.join([l for l in log.splitlines() if '[ERROR]' in l][:60]) + '\n')
            return 1
        with open(LIST, 'a') as fh:
            for path in sorted(new):
                fh.write('%s  %s\n' % (path, new[path]))
        print('step %d: %d more files left out' % (step, len(new)), flush=True)
    return 1


if __name__ == '__main__':
    sys.exit(main())
