[
 {
  "que": "DNA replication in eukaryotes takes place in which phase of the cell cycle?",
  "c1": "G1 phase",
  "c2": "S phase",
  "c3": "G2 phase",
  "c4": "M phase",
  "tag": "",
  "hint": "S stands for synthesis.",
  "exp": "DNA content doubles during the S phase of interphase.",
  "ans": "S phase",
  "qid": 1901,
  "topic": "Cell Biology",
  "tid": "101"
 },
 {
  "que": "According to Newton's third law, action and reaction act on",
  "c1": "The same body",
  "c2": "Different bodies",
  "c3": "Only the lighter body",
  "c4": "Only the heavier body",
  "tag": "",
  "hint": "That is why they do not cancel.",
  "exp": "Action and reaction are equal and opposite and act on two different bodies.",
  "ans": "Different bodies",
  "qid": 1902,
  "topic": "Laws of Motion",
  "tid": "201"
 },
 {
  "que": "Which enzyme in saliva starts the digestion of starch?",
  "c1": "Pepsin",
  "c2": "Trypsin",
  "c3": "Salivary amylase",
  "c4": "Lipase",
  "tag": "",
  "hint": "It is also called ptyalin.",
  "exp": "Salivary amylase breaks starch into maltose; about 30% of starch is digested in the mouth.",
  "ans": "Salivary amylase",
  "qid": 1903,
  "topic": "Human Physiology",
  "tid": "102"
 }
]
