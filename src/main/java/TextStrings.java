/**
 * Holds the interface text as one array indexed by position, which the MIDlet passes whole to
 * GameScreen. Entries are identified only by position, as the trailing index comments show, so
 * inserting or removing one renumbers every later entry and shifts what each index shows.
 */
public class TextStrings {
    public static String[] strings = new String[]{
            "\u9009\u62e9",             // 0
            "\u8fd4\u56de",             //1
            "\u5f00\u59cb",             // 2
            "\u9000\u51fa",             // 3
            "\u6e05\u9664",             //4
            "\u9009\u62e9",             //5
            "\u5f00\u542f\u4e2d...",         // 6
            null,                       //7
            "\u786e\u5b9a",              //8
            "\u53d6\u6d88",              //9
            "\u662f",              //10
            "\u5426",              //11
            "\u5f00",              //12
            "\u5173",              //13
            "\u6700\u4f73\u7d00\u5f55",          //14
            "\u65b0\u7eaa\u5f55",            //15
            "\u5f00\u59cb\u6e38\u620f",         //16
            "\u9ad8\u5206\u6392\u884c\u699c",        //17
            "\u9009\u9879",             //18
            "\u5e2e\u52a9\u4fe1\u606f",          //19
            "\u5173\u4e8e",               //20
            "\u9000\u51fa\u6e38\u620f",         //21
            "\u58f0\u97f3\u8bbe\u5b9a",         //22
            "\u7ee7\u7eed\u6e38\u620f",         //23
            "\u8fd4\u56de\u4e3b\u83dc\u5355",        //24
            "\u59d3\u540d\uff1a",            //25
            "\u6e05\u9664\u6240\u6709\u8bb0\u5f55\uff0c\u786e\u5b9a\u5417\uff1f",            //26
            "\u59d3\u540d",                //27
            "\u9009\u62e9\u5173\u5361",           //28
            "\u5173\u5361",                //29
            "\u5c0f\u5f3a\u5192\u9669\u7cfb\u5217\u4e4b\u98de\u5929\u6c14\u7403\n\u7248\u672c 1.2\n(\u5236\u4f5c\u4e8e 271003)\n\u7531\u661f\u6cb3\u6e38\u620f\u4e2d\u56fd\u5927\u9646\u5730\u533a\u72ec\u5bb6\u53d1\u884c\nDistributed by Xinghe Games Co.\n\nCopyright (c) 2003 Bluepeak Works Co.\n\u7248\u6743\u6240\u6709\uff0c\u8bf7\u52ff\u590d\u5236",       //30
            "\u5c0f\u5f3a\u8981\u8fc7\u5173\u62ff\u5b9d\u77f3\uff0c\u5b9d\u77f3\u6446\u597d\u9ad8\u5594\uff0c\u4e00\u5b9a\u8981\u6293\u6c7d\u7403\u624d\u80fd\u98de\u4e0a\u53bb\uff0c\u4e0d\u8981\u88ab\u661f\u661f\u78b0\u5230\u5594\u3002\n\u6e38\u620f\u8be6\u60c5\u8bf7\u6d4f\u89c8www.game-portal.example\u7f51\u7ad9\n\n\u6e38\u620f\u76ee\u7684\uff1a\u78b0\u5230\u6c7d\u7403\u7684\u7ef3\u5b50\u5373\u53ef\u5229\u7528\u6c7d\u7403\u5411\u4e0a\u98d8\uff0c\u53d6\u5f97\u573a\u666f\u4e2d\u6240\u6709\u5b9d\u77f3\u5373\u53ef\u8fc7\u5173\u3002\n\n\u6e38\u620f\u64cd\u4f5c\uff1a\u53f3/6\uff1a\u5411\u53f3  \u5de6/4\uff1a\u5411\u5de6  \u4e0a/2\uff1a\u8df3\u8dc3  \u4e0b/8\uff1a\u653e\u5f00\u6c7d\u7403\n\n\u5ba2\u670d\u7535\u8bdd: \n000-00000000\n\n\u5ba2\u670dEmail: \nservice@game-portal.example",                //31
            "\u606d\u559c\u4f60\u901a\u8fc7\u6240\u6709\u7684\u5173\u5361!"                //32
    };
}
