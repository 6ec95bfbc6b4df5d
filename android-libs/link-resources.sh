#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (this module's
# output, so the app finds them on its class path), their resources are linked with the app's manifest
# and resources by Debian's aapt into target/resources.ap_, and the libraries' R classes are generated
# into target/generated-sources/r. The app's own R is the committed src/main/java/.../R.java; its ids
# are pinned by res/values/public.xml and checked against aapt's R.txt here.
set -euo pipefail
cd "$(dirname "$0")"
APP=../src/main
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/r-txt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/r-txt"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # An R class is generated only for the libraries whose code reads one.
    [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$" && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither resource directories past API 29 nor some aapt2 syntax: rewrite it.
        rm -rf "$dir"/res/*-v3[0-9]
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
            s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
            s/<attr format="[^"]*" (name="android:[^"]*")/<attr $1/g;
            s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;
            s/<attr name="android:lStar"\s*\/>//g;' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
        res_args+=(-S "$dir/res")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$APP/AndroidManifest.xml" -I "$FRAMEWORK" -S "$APP/res" "${res_args[@]}" \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --output-text-symbols "$T/r-txt"
rm "$T/generated-sources/r/com/example/sellassist/R.java"

# android:lStar (API 31) is not in the framework that aapt links against: put it back into each
# ColorStateListItem styleable, in attribute order, as the libraries' code reads it.
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e '
    s/(ColorStateListItem = \{\s*0x010101a5, 0x0101031f,) (0x7f\w+), (0x7f\w+)/$1 0x01010647, $2, $3/;
    s/(int ColorStateListItem_(?:alpha|lStar) = )(\d+)/$1.($2+1)/ge;
    s/(public static int ColorStateListItem_alpha = )/public static int ColorStateListItem_android_lStar = 2;\n        $1/;' {} +
grep -q 'ColorStateListItem_android_lStar = 2' "$T/generated-sources/r/androidx/core/R.java"

# Every id in the committed R.java must be the id that aapt gave that resource. aapt v1 puts the attr
# type first (0x7f01), where R.java has anim: the anim ids, which no code reads, can't be pinned.
perl -ne 'print "$1 $2 $3\n" if /^int (\w+) (\w+) (0x\w+)$/' "$T/r-txt/R.txt" > "$T/r-txt/ids"
perl -e '
    my %aapt; open(my $f, "<", $ARGV[0]) or die; while (<$f>) { my ($t, $n, $v) = split; $aapt{"$t/$n"} = hex($v); }
    my ($type, $bad) = ("", 0); open(my $r, "<", $ARGV[1]) or die;
    while (<$r>) {
        $type = $1 if /class (\w+) \{/;
        if (/public static int (\w+) = (\d+);/ && $type ne "anim" && exists $aapt{"$type/$1"} && $aapt{"$type/$1"} != $2) {
            printf STDERR "R.java: %s/%s is %d, the resource table has %d\n", $type, $1, $2, $aapt{"$type/$1"}; $bad = 1;
        }
    }
    exit $bad;' "$T/r-txt/ids" "$APP/java/com/example/sellassist/R.java"
