#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, rewrites their res/ into the syntax of Debian's aapt 1, pins the first commit's
# androidx R pieces to their ids, compiles the resources and generates R, and writes the
# Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/aar
R=$T/generated-sources/r
P=$T/pins/res/values
E=$T/ext
rm -rf $A $R $T/pins $E
mkdir -p $A $R $P $E/res/values $T/classes $T/test-classes $T/generated-test-resources/com/android/tools

res=()
pkgs=com.github.kr328.clash.design
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$A/$n
  unzip -qo "$f" -d "$d"
  case $n in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")
    perl -ne 'print "<item type=\"id\" name=\"$1\"/>\n" if /^int id (\S+)/' "$d/R.txt" >> $T/pins/ids
  fi
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/{color,values}-v3[1-5]
    res+=(-S "$d/res")
  fi
done

# aapt2 syntax that aapt 1 cannot read, and material's macros replaced by their values
perl -0pi -e '
  s/<id (name="[^"]+")\s*\/>/<item type="id" $1\/>/g;
  s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g;
  s/<attr (name="android:[^"]+") format="[^"]*"/<attr $1/g;
  s/<dimen (name="[^"]+")>([^<]*%)<\/dimen>/<item $1 type="dimen" format="fraction">$2<\/item>/g;
' $(find $A -path '*/res/values*' -name '*.xml')
macros=$(find $A -path '*/res/values*' -name '*.xml' -print0 | xargs -0 grep -l '<macro ' || true)
if [ -n "$macros" ]; then
  perl -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' $macros > $T/macros
  perl -0pi -e 's/\s*<macro name="[^"]+">[^<]*<\/macro>//g' $macros
  find $A -path '*/res/*' -name '*.xml' -print0 | xargs -0 grep -l '@macro/' | xargs perl -pi -e '
    BEGIN { open M, "<", "'$T/macros'"; while (<M>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v } }
    1 while s/\@macro\/([\w.]+)/$m{$1}/g;'
fi

# the first commit's androidx/*/R$type.java pieces keep their ids
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  sort -u $T/pins/ids
  for f in src/main/java/androidx/*/R\$*.java; do
    t=${f##*\$}
    perl -ne 'print "<public type=\"'"${t%.java}"'\" name=\"$1\" id=\"$2\"/>\n" if /int (\w+) = (0x\w+);/' "$f"
  done
  echo '</resources>'
} > $P/public.xml

# android:lStar (API 31) is missing from Debian's framework-res.apk: a second -I defines it
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $E/AndroidManifest.xml
cat > $E/res/values/attrs.xml <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
aapt package -f -x -M $E/AndroidManifest.xml -S $E/res -I /usr/share/android-framework-res/framework-res.apk -F $E/ext.apk

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/pins/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $E/ext.apk \
  -F $T/resources.ap_ -J $R --extra-packages $pkgs 2> >(grep -v -e 'entry count inconsistent' -e 'beyond type entryCount' >&2)

# the generated library R must not hold the nested classes that the pieces stand for
for f in src/main/java/androidx/*/R\$*.java; do
  p=${f#src/main/java/}
  t=${p##*\$}
  perl -0pi -e 's/\n    public static final class '"${t%.java}"' \{.*?\n    \}//s' "$R/${p%\$*}.java"
done

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.github.kr328.clash
EOF
