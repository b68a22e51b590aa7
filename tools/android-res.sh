#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied all .aar files to
# target/aar/main (compile+runtime) and target/aar/all (+test). Arg 1: android-all jar. Env JAVA_HOME: a JDK.
# 1) classes.jar (+libs/*.jar) of each aar -> target/classes (test-only aars -> target/test-classes);
# 2) Debian aapt (v1): R.java for the app (+ tiny R per library package) and binary target/resources.ap_;
# 3) target/test-classes/com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk; ANDROID_ALL=$1; JB=${JAVA_HOME:+$JAVA_HOME/bin/}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (a=$(realpath "$1"); cd "$2" && "${JB}jar" xf "$a"); fi; }
aapt1_compat() {  # rewrite aapt2-only syntax of a library res dir into what aapt v1 accepts
  local vals ids m=$1/../macros.sed; vals=$(find "$1" -path '*/values*/*.xml'); [ -n "$vals" ] || return 0
  # <id name=x/> -> <item type=id>; drop format= on android: attrs; <dimen>30%</dimen> -> fraction item
  sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' $vals
  # aapt v1 rejects forward @id/x references: declare (once) every id the library uses
  ids=$(comm -23 <(grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$1" | sed 's#.*id/##' | sort -u) \
                 <(grep -hE '<item[^>]*type="id"' $vals | sed -n 's#.*name="\([^"]*\)".*#\1#p' | sort -u))
  [ -z "$ids" ] || { echo '<resources>'; printf '<item type="id" name="%s"/>\n' $ids; echo '</resources>'; } > "$1/values/aapt1_ids.xml"
  # <macro name=m>v</macro>: inline @macro/m (twice: macros may use macros), then drop the macros
  sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' $vals > "$m"
  [ ! -s "$m" ] || find "$1" -name '*.xml' -exec sed -i -f "$m" -f "$m" -e '/<macro name=/d' {} +
}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/x"
res_args=(-S src/main/res); pkgs=()
for a in "$T"/aar/all/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/x/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unz "$a" "$d"; [ ! -d "$d/res" ] || aapt1_compat "$d/res"; fi
  if [ -f "$T/aar/main/$n.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ ! -f "$j" ] || unz "$j" "$out"; done
  [ "$out" = "$T/classes" ] || continue
  [ ! -d "$d/res" ] || res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -z "$p" ] || pkgs+=("$p")
done
# this project's own packages whose R the sources import get an R too
pkgs+=($(grep -rhoE '^import [a-z][a-z0-9_.]*\.R;?$' src/main/java | sed 's/^import //; s/\.R;\?$//'))
# ... or use unqualified in their own package (pdfviewer)
for f in $(grep -rLE '^import [a-z0-9_.]*\.R;?$' $(grep -rlE '(^|[^.[:alnum:]_])R\.(string|id|layout|drawable)\.' src/main/java)); do
  pkgs+=($(sed -n 's/^package \([a-z0-9_.]*\);\?$/\1/p' "$f")); done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
# framework-res.apk is API 29 but AndroidX res uses newer android: resources (android:lStar...), and aapt can't
# read android-all's resources.arsc: build a stub "android" package (id 0x01) with the value resources public in
# android-all's android.R but absent from framework-res, at their real IDs, and pass it as a 2nd -I.
ext=$T/android-ext
if [ ! -f "$ext.apk" ]; then
  mkdir -p "$ext/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ext/AndroidManifest.xml"
  aapt dump resources "$FW" 2>/dev/null | tr . _ \
    | sed -n 's/^ *spec resource 0x01[0-9a-f]* android:\([a-z]*\)\/\([^:]*\): flags=0x40000000/\1 \2/p' > "$ext/fw.txt"
  "${JB}javap" -constants -cp "$ANDROID_ALL" 'android.R$attr' 'android.R$color' 'android.R$dimen' 'android.R$string' \
      'android.R$integer' 'android.R$bool' 'android.R$id' \
    | awk '/class android\.R\$/ {sub(/.*R\$/, ""); t=$1} /static final int .* = / {gsub(/;/, ""); print t, $5, $7}' \
    | awk 'BEGIN { print "<resources>"
             v["attr"]="<attr name=\"%s\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
             v["color"]="<color name=\"%s\">#000</color>"; v["dimen"]="<dimen name=\"%s\">0dp</dimen>"
             v["string"]="<string name=\"%s\"></string>"; v["integer"]="<integer name=\"%s\">0</integer>"
             v["bool"]="<bool name=\"%s\">false</bool>"; v["id"]="<item type=\"id\" name=\"%s\"/>" }
           FNR == NR { fw[$1 " " $2] = 1; next }
           !(($1 " " $2) in fw) { printf v[$1] "\n", $2; printf "<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, $3 }
           END { print "</resources>" }' "$ext/fw.txt" - > "$ext/res/values/public.xml"
  aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext.apk"
fi
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1); gen=$T/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FW" -I "$ext.apk" -J "$gen" -F "$T/resources.ap_" \
  2> >(grep -v -e 'nothing matches overlay' -e '^ResourceType W' -e '^warning: Package not found for resource #0101' >&2)
# Library bytecode reads e.g. androidx.appcompat.R$attr.x. Instead of aapt --extra-packages (a full R.java copy per
# library, 134 MB with material), un-final the app's R classes and give each library package an R whose nested
# classes extend the app's: the JVM (and javac/kotlinc) resolve inherited static fields.
appR=$gen/${app_pkg//.//}/R.java; sed -i 's/public static final class /public static class /' "$appR"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$appR")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" != "$app_pkg" ] || continue; mkdir -p "$gen/${p//.//}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t {}"; done; echo "}"; } > "$gen/${p//.//}/R.java"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$app_pkg" > "$T/test-classes/com/android/tools/test_config.properties"
