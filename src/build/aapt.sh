#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Needs: aapt + android-framework-res (Debian), unzip.
#  1. target/aar/*.aar: classes.jar  -> unzipped into target/classes (so javac, kotlinc, surefire, exec:java see them)
#  2. aapt: R.java for the app package + every AAR package, and the binary resource apk (res + assets) for Robolectric
#  3. test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
basedir=$1; target=$2; pkg=$3; framework=$4
aars="$target/aar"
gen="$target/generated-sources/aapt"
out="$target/aapt"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$gen" "$out"; mkdir -p "$gen" "$out" "$target/classes"
# copy-dependencies never deletes: drop the copies so an old version's AAR can't linger after a version change
trap 'rm -rf "$aars"' EXIT

res_args=(-S "$basedir/src/main/res")
extra=()
for aar in "$aars"/*.aar; do
  d="$out/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'R.txt' 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]  # 11: some names absent
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi; done
  # only AARs with resources need an R class of their own
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && extra+=("$p")
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
# AARs are built for aapt2; Debian's aapt (v1) rejects two of its idioms, rewrite them:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="dimension" name="android:x"/> (re-declared framework attr) -> <attr name="android:x"/>
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
#   "@id/x" in a layout before the "@+id/x" that declares it (aapt1: "No resource found") -> "@+id/x"
find "$out/aar" -path '*/res/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +

assets=(); [ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")
extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$gen" \
  --custom-package "$pkg" \
  --output-text-symbols "$out" \
  -F "$out/resources.ap_"

# per-library R classes with only the library's own symbols (its R.txt), ids taken from the app's R.txt
for d in "$out"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" = "$pkg" ] && continue
  mkdir -p "$gen/${p//.//}"
  awk -v pkg="$p" '
    NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; typ[k]=$1; next }
    { k=$2" "$3; if (!(k in val) || seen[k]++) next; cls[$2]=cls[$2] sprintf("    public static %s %s = %s;\n", typ[k], $3, val[k]) }
    END { printf "package %s;\npublic final class R {\n", pkg
          for (c in cls) printf "  public static final class %s {\n%s  }\n", c, cls[c]; print "}" }
  ' "$out/R.txt" "$d/R.txt" > "$gen/${p//.//}/R.java"
done

# Robolectric (binary resources) reads this from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
echo "aapt: R for $pkg + ${#extra[@]} library packages, $(ls -1 "$aars"/*.aar | wc -l) AARs"
