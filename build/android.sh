#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. copies src/main/java and stubs/main into target/src-main, less the files the pom leaves out ($1);
#  2. puts the classes of the AAR libraries (target/aars, copied by maven-dependency-plugin) on the class path;
#  3. compiles src/main/res with the AARs' resources by Debian's aapt2 into target/resources.ap_ and the R classes,
#     keeping the numbers of the first commit's androidx/core/R.java;
#  4. tells Robolectric where the compiled resources are.
set -euo pipefail
shopt -s globstar nullglob
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
fw=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/src-main" && mkdir -p "$target/src-main"
cp -r "$base/src/main/java/." "$target/src-main/"
[ -d "$base/stubs/main" ] && cp -r "$base/stubs/main/." "$target/src-main/"
(cd "$target/src-main" && for pattern in $1; do rm -rf -- $pattern; done)

unpack() { # $1 folder of AARs, $2 class output folder
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar); dir=$target/aars/x/$name
    [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -qo "$jar" -x 'META-INF/*.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/maven/*' -d "$2" 2>/dev/null
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

# Resources: each AAR's, then the app's (the last overlay wins a clash), compiled and linked by aapt2.
out=$target/aapt; rm -rf "$out"; mkdir -p "$out/flat"
inputs=()
packages=()
for aar in "$target"/aars/main/*.aar; do
  name=$(basename "$aar" .aar); dir=$target/aars/x/$name
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"; inputs+=("$out/flat/$name.zip"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # R classes only for the library packages whose classes read them; androidx.core's R is the first commit's file.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.core ] && [ -f "$dir/classes.jar" ] &&
     { unzip -p "$dir/classes.jar" '*.class' 2>/dev/null || true; } | grep -ac "${pkg//.//}/R\\$" >/dev/null; then packages+=("$pkg"); fi
done
if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"; inputs+=("$out/flat/app.zip"); fi
# Pin androidx.core's resources to the numbers of its R.java.
awk '/public static final class/ {t=$5} /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && t!="styleable" {
  gsub(";","",$7); printf "ru.braralio:%s/%s = 0x%08x\n", t, $5, $7 }' "$base/src/main/java/androidx/core/R.java" > "$out/stable-ids.txt"
overlays=(); first=1
for f in "${inputs[@]}"; do if [ $first = 1 ]; then first=0; else overlays+=(-R "$f"); fi; done
mkdir -p "$out/java"
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" -o "$target/resources.ap_" \
  --java "$out/java" --auto-add-overlay --stable-ids "$out/stable-ids.txt" --no-version-vectors \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${inputs[0]}" "${overlays[@]}"
rm -rf "$out/java/androidx/core"
cp -r "$out/java/." "$target/src-main/"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=ru.braralio
P
