#!/usr/bin/env bash
# Stand-in for the game site, which can't be had here: builds the stand-in client, a Java runtime and the
# launcher's config and news into target/site/launcher/, then serves target/site/ on 127.0.0.1 until stopped.
# Usage: stubs/site.sh [port]   (8080 when none is given)
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8080}
out=target/site/launcher
mkdir -p "$out" target/site-client

javac -d target/site-client stubs/client/Main.java
jar --create --file "$out/client.jar" --main-class Main -C target/site-client .

# The bundled Java: a runtime cut from this machine's JDK, built once and zipped
if [ ! -d target/site-jre ]; then
    jlink --add-modules java.base,java.desktop --strip-debug --no-header-files --no-man-pages --output target/site-jre
fi
[ -f "$out/jre.zip" ] || jar --create --no-manifest --file "$out/jre.zip" -C target/site-jre .

cp stubs/site/launcher/news.json "$out/"
cat > "$out/config.json" <<JSON
{
  "clientVersion": "1.0.0-stand-in",
  "clientUrl": "http://127.0.0.1:$port/launcher/client.jar",
  "clientSha256": "$(sha256sum "$out/client.jar" | cut -d' ' -f1)",
  "motd": "Welcome to Talnevia! This is the stand-in site."
}
JSON

cd target/site
exec python3 -m http.server --bind 127.0.0.1 "$port"
