-- Word database shipped as src/main/assets/engkr_20200218.db (rebuild: see README).
-- b64(text) is the Base64 of the UTF-8 text; items.key, display and content_data are stored so.
-- items.delete_flag is not here: the app's migration (alterColumnDeleteFlag) adds it.
PRAGMA user_version = 5;

CREATE TABLE categories (id INTEGER PRIMARY KEY, mask INTEGER, title TEXT, abbreviation TEXT,
  position INTEGER, item_count INTEGER);
CREATE TABLE items (id INTEGER PRIMARY KEY, item_type INTEGER, key TEXT, display TEXT,
  content_data TEXT);
CREATE TABLE categories_items (id INTEGER PRIMARY KEY, category_mask INTEGER, category_id INTEGER,
  item_id INTEGER, position INTEGER, position_in_category INTEGER, position_abc INTEGER,
  position_abc_in_category INTEGER);

-- 231 holds the bookmarks (kept by the app, no rows here); rows of category 170 show as 200.
INSERT INTO categories VALUES
  (231, 1, '즐겨찾기', '즐겨찾기', 0, 0),
  (135, 2, '기초 단어', '기초', 1, 4),
  (110, 4, '중급 단어', '중급', 2, 3),
  (155, 8, '고급 단어', '고급', 3, 3),
  (136, 16, '토익 문제', '토익', 4, 2),
  (220, 32, '생활 회화', '회화', 5, 2),
  (200, 64, '여행 영어', '여행', 6, 2);

-- item_type: 1 word, 2 TOEIC, 4 talk.
INSERT INTO items VALUES
  (101, 1, b64('water'), b64('water'), b64('{"word":"water","display":"[ˈwɔːtər]","voice_usa":"워-터","grammer":"n. 물, v. 물을 주다","concise":"물","content":"마시거나 씻는 데 쓰는 투명한 액체","example":"I drink water every morning.\n나는 매일 아침 물을 마신다."}')),
  (102, 1, b64('apple'), b64('apple'), b64('{"word":"apple","display":"[ˈæpl]","voice_usa":"애플","grammer":"n. 사과","concise":"사과","content":"둥글고 붉거나 푸른 과일","example":"She ate an apple.\n그녀는 사과를 먹었다."}')),
  (103, 1, b64('friend'), b64('friend'), b64('{"word":"friend","display":"[frend]","voice_usa":"프렌드","grammer":"n. 친구","concise":"친구","content":"가깝게 지내는 사람","example":"He is my best friend.\n그는 나의 가장 친한 친구이다."}')),
  (104, 1, b64('book'), b64('book'), b64('{"word":"book","display":"[bʊk]","voice_usa":"북","grammer":"n. 책, v. 예약하다","concise":"책","content":"글이나 그림을 묶어 놓은 것","example":"I read a book.\n나는 책을 읽는다."}')),
  (105, 1, b64('journey'), b64('journey'), b64('{"word":"journey","display":"[ˈdʒɜːrni]","voice_usa":"저-니","grammer":"n. 여행, 여정","concise":"여행","content":"먼 곳으로 가는 일","example":"It was a long journey.\n그것은 긴 여행이었다."}')),
  (106, 1, b64('borrow'), b64('borrow'), b64('{"word":"borrow","display":"[ˈbɑːroʊ]","voice_usa":"바로우","grammer":"v. 빌리다","concise":"빌리다","content":"나중에 돌려주기로 하고 쓰다","example":"May I borrow your pen?\n펜을 빌려도 될까요?"}')),
  (107, 1, b64('forest'), b64('forest'), b64('{"word":"forest","display":"[ˈfɔːrɪst]","voice_usa":"포리스트","grammer":"n. 숲","concise":"숲","content":"나무가 많이 자라는 넓은 곳","example":"We walked in the forest.\n우리는 숲 속을 걸었다."}')),
  (108, 1, b64('reluctant'), b64('reluctant'), b64('{"word":"reluctant","display":"[rɪˈlʌktənt]","voice_usa":"릴럭턴트","grammer":"adj. 꺼리는, 마지못한","concise":"꺼리는","content":"하고 싶어 하지 않는","example":"He was reluctant to leave.\n그는 떠나기를 꺼렸다."}')),
  (109, 1, b64('abundant'), b64('abundant'), b64('{"word":"abundant","display":"[əˈbʌndənt]","voice_usa":"어번던트","grammer":"adj. 풍부한","concise":"풍부한","content":"양이 매우 많은","example":"Water is abundant here.\n이곳에는 물이 풍부하다."}')),
  (110, 1, b64('diligent'), b64('diligent'), b64('{"word":"diligent","display":"[ˈdɪlɪdʒənt]","voice_usa":"딜리전트","grammer":"adj. 부지런한","concise":"부지런한","content":"꾸준히 열심히 하는","example":"She is a diligent student.\n그녀는 부지런한 학생이다."}')),
  (111, 2, b64('토익①-01'), b64('토익①-01 The meeting was ____ until Friday.'), b64('{"question":"The meeting was ____ until Friday.","choice":"(A) postpone\n(B) postponed\n(C) postponing\n(D) postpones","answer":"B","explanation":"수동태(was + 과거분사)이므로 postponed가 알맞다. 회의는 금요일까지 연기되었다."}')),
  (112, 2, b64('토익①-02'), b64('토익①-02 Please submit the report ____ Monday.'), b64('{"question":"Please submit the report ____ Monday.","choice":"(A) by\n(B) at\n(C) in\n(D) until","answer":"A","explanation":"마감 기한에는 by를 쓴다. 월요일까지 보고서를 제출해 주세요."}')),
  (113, 4, b64('How are you?'), b64('How are you?'), b64('{"explanation":"잘 지내세요?","concise":"안부 인사","korean_display":"잘 지내세요?","words":"fine: 좋은, 괜찮은","example":"A: How are you?\nB: I''m fine, thanks."}')),
  (114, 4, b64('See you later.'), b64('See you later.'), b64('{"explanation":"나중에 봐요.","concise":"헤어질 때 인사","korean_display":"나중에 봐요.","words":"later: 나중에","example":"A: See you later.\nB: Bye!"}')),
  (115, 1, b64('passport'), b64('passport'), b64('{"word":"passport","display":"[ˈpæspɔːrt]","voice_usa":"패스포트","grammer":"n. 여권","concise":"여권","content":"외국에 갈 때 신분을 증명하는 문서","example":"Show me your passport, please.\n여권을 보여 주세요."}')),
  (116, 1, b64('ticket'), b64('ticket'), b64('{"word":"ticket","display":"[ˈtɪkɪt]","voice_usa":"티킷","grammer":"n. 표, 승차권","concise":"표","content":"타거나 들어갈 수 있음을 보여 주는 표","example":"I bought a train ticket.\n나는 기차표를 샀다."}'));

-- position: planned order over all rows; position_abc: alphabetical order over all rows.
INSERT INTO categories_items VALUES
  (1, 2, 135, 101, 1, 1, 14, 4),
  (2, 2, 135, 102, 2, 2, 2, 1),
  (3, 2, 135, 103, 3, 3, 7, 3),
  (4, 2, 135, 104, 4, 4, 3, 2),
  (5, 4, 110, 105, 5, 1, 9, 3),
  (6, 4, 110, 106, 6, 2, 4, 1),
  (7, 4, 110, 107, 7, 3, 6, 2),
  (8, 8, 155, 108, 8, 1, 11, 3),
  (9, 8, 155, 109, 9, 2, 1, 1),
  (10, 8, 155, 110, 10, 3, 5, 2),
  (11, 16, 136, 111, 11, 1, 15, 1),
  (12, 16, 136, 112, 12, 2, 16, 2),
  (13, 32, 220, 113, 13, 1, 8, 1),
  (14, 32, 220, 114, 14, 2, 12, 2),
  (15, 64, 170, 115, 15, 1, 10, 1),
  (16, 64, 170, 116, 16, 2, 13, 2);
