#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res kept per library) and runs
# Debian's aapt: it compiles src/main/res with the libraries' res into target/resources.ap_ and
# writes R.java for the app, the SDK and every library package. Called by the pom; $1 = target dir.
set -e
T=$1; AAR=$T/aar
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/classes" "$AAR" "$T/test-classes/com/android/tools"
res=(); pk=(com.zaldenia.sdk)
for f in "$T"/aar-files/*.aar; do
  d=$AAR/$(basename "$f" .aar)
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res"); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # A library R that the project keeps by hand, with its own ids, is not generated again.
    [ -f "src/main/java/${p//.//}/R.java" ] || pk+=("$p")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pk[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > "$T/test-classes/com/android/tools/test_config.properties"
